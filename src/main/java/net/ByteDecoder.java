package net;

import jcifs.internal.SMBProtocolDecodingException;

/**
 * read takes a buffer range and may throw the checked SMBProtocolDecodingException.
 */
public interface ByteDecoder {
  int read(byte[] data, int offset, int length) throws SMBProtocolDecodingException;
}
