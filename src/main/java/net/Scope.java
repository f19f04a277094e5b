/*
 * Closable scope that gives its ContextCore and NetResource.
 */
package net;

public interface Scope extends AutoCloseable {
  @Override
  void close();
  ContextCore getContext();
  NetResource getResource();
}
