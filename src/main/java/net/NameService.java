/*
 * Resolves names to HostInfo and AddressRecord values. Every method except getDefault declares
 * UnknownHostException, so callers must handle it. lookup, lookupName and lookupOne return one
 * record, while the lookupAll forms and reverseLookup return arrays.
 */
package net;

import java.net.InetAddress;
import java.net.UnknownHostException;

public interface NameService {
  AddressRecord lookup(String operation, int argument, String string)
      throws UnknownHostException;
  HostInfo[] lookupAll(String operation, boolean argument)
      throws UnknownHostException;
  AddressRecord[] lookupAll(String operation, int argument, String string,
      InetAddress address) throws UnknownHostException;
  HostInfo lookupName(String operation) throws UnknownHostException;
  HostInfo lookupOne(String operation, boolean argument)
      throws UnknownHostException;
  AddressRecord[] reverseLookup(AddressRecord record)
      throws UnknownHostException;
  Named getDefault();
}
