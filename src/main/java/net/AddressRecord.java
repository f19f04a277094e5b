/*
 * A HostInfo that also reports an integer priority.
 */
package net;

public interface AddressRecord extends HostInfo {
  int getPriority();
}
