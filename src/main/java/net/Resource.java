/*
 * Closable whose close throws no checked exception, so try-with-resources needs no catch.
 */
package net;

public interface Resource extends AutoCloseable {
  @Override
  void close();
}
