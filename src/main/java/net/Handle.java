/*
 * Closable with a label; adapt returns a Handle for a raw class.
 */
package net;

public interface Handle extends AutoCloseable {
  Handle adapt(Class cls);
  @Override
  void close();
  String getLabel();
}
