/*
 * Exposes a value, a name and an integer index.
 */
package net;

public interface Named {
  String getValue();
  int getIndex();
  String getName();
}
