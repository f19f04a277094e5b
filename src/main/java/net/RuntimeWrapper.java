/*
 * Unchecked exception carrying a message, a cause or both, so callers need no throws clause.
 */
package net;

public class RuntimeWrapper extends RuntimeException {
  public RuntimeWrapper(String message, Throwable cause) {
    super(message, cause);
  }

  public RuntimeWrapper(String message) {
    super(message);
  }

  public RuntimeWrapper(Throwable cause) {
    super(cause);
  }
}
