/*
 * Describes a network resource; getAddress, isValid and getType may throw ProtocolException, the
 * other getters do not.
 */
package net;

import java.net.URL;

public interface NetResource {
  HostInfo getAddress() throws ProtocolException;
  String getGroup();
  boolean isValid() throws ProtocolException;
  boolean isClosed();
  RecordEntry getRecord();
  String getName();
  int getType() throws ProtocolException;
  URL getUrl();
  boolean isReadOnly();
  String getOwner();
  String getPath();
}
