package net;

/**
 * read takes a buffer range and may throw the checked Oc.g_2.
 */
public interface ByteDecoder {
  int read(byte[] data, int offset, int length) throws Oc.g_2;
}
