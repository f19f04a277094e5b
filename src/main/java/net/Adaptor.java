/*
 * adapt takes a raw Class; close keeps AutoCloseable's checked Exception.
 */
package net;

public interface Adaptor extends AutoCloseable {
  Adaptor adapt(Class cls);
}
