/*
 * Gives a context's connector, buffer, lookup, name service, config, handlers and logger, its
 * parent and root; report takes a message and Throwable.
 */
package net;

import java.net.URLStreamHandler;

public interface ContextCore {
  Connector getConnector();
  ByteBufferHolder getBuffer();
  ContextCore getParent();
  ContextCore getRoot();
  Lookup getLookup();
  NameService getSecurity();
  Handler getHandler();
  NetConfig getConfig();
  NamedItem getLogger();
  URLStreamHandler getStreamHandler();
  boolean report(String s, Throwable t);
}
