/*
 * Implementers carry out one named operation on a context, given its resolvable arguments.
 */
package net;

/**
 * handle may throw ProtocolException, which callers must catch or declare.
 */
public interface Handler {
  void handle(
    ContextCore context, String operation, Resolvable[] arguments
  ) throws ProtocolException;
}
