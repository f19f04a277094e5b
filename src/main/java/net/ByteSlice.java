/*
 * copyTo writes into an array from an offset; size reports an int.
 */
package net;

public interface ByteSlice {
  int copyTo(byte[] destination, int offset);
  int size();
}
