/*
 * Reports a host's names and address text; getLocalHost may throw UnknownHostException, and format
 * takes a context.
 */
package net;

import java.net.InetAddress;
import java.net.UnknownHostException;

public interface HostInfo {
  HostInfo adapt(Class<?> cls);
  String getCanonicalName();
  InetAddress getLocalHost() throws UnknownHostException;
  String getHostAddress();
  String getHostName();
  String format(ContextCore context);
}
