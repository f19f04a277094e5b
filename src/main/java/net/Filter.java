/*
 * Decides with a boolean whether a Scope is accepted.
 */
package net;

public interface Filter {
  boolean accept(Scope object);
}
