/*
 * adapt maps a class to an Adaptable; close throws no checked exception.
 */
package net;

public interface Adaptable extends AutoCloseable {
  Adaptable adapt(Class<?> cls);
  @Override
  void close();
}
