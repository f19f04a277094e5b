/*
 * A RuntimeWrapper built from a cause alone; its message is the cause's toString.
 */
package net;

public class WrappedException extends RuntimeWrapper {
  public WrappedException(Throwable t) {
    super(t);
  }
}
