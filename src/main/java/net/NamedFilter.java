/*
 * Like Filter over a Scope, but also given a locator string.
 */
package net;

public interface NamedFilter {
  boolean accept(Scope object, String locator);
}
