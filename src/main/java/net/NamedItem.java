/*
 * Reports a name plus directory and hidden flags; adapt takes a class.
 */
package net;

public interface NamedItem {
  NamedItem adapt(Class<?> cls);
  String getName();
  boolean isDirectory();
  boolean isHidden();
}
