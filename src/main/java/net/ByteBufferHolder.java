/*
 * Converts its contents to and from a byte array.
 */
package net;

public interface ByteBufferHolder {
  void fromBytes(byte[] data);
  byte[] toBytes();
}
