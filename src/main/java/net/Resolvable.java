/*
 * adapt takes a raw Class and returns a plain Object.
 */
package net;

public interface Resolvable {
  Object adapt(Class cls);
}
