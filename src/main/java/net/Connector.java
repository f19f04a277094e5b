/*
 * Opens a Handle from a context, locator and flags, and disconnects it.
 */
package net;

public interface Connector {
  boolean close();
  Handle connect(
    ContextCore context, String locator, int flags, boolean waitSemantics, boolean overlappedIO
  );
  void disconnect(Handle handle);
}
