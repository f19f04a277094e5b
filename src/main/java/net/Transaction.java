/*
 * Closable with a readiness flag; adapt returns a Transaction for a raw class.
 */
package net;

public interface Transaction extends AutoCloseable {
  Transaction adapt(Class cls);
  @Override
  void close();
  boolean isReady();
}
