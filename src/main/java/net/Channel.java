/*
 * Closable source of a NetConfig, a position and a hasNext flag.
 */
package net;

public interface Channel extends AutoCloseable {
  NetConfig getContext();
  boolean hasNext();
  int getPosition();
  @Override
  void close();
}
