package failure;

/**
 * Base class for objects that are capable of holding a {@code Throwable}.
 */
public abstract class ThrowableHolder {
  /**
   * Protected constructor: only subclasses can create a holder.
   */
  protected ThrowableHolder() {}

  /**
   * Retrieves the {@code Throwable} this object is holding.
   *
   * @return the held {@code Throwable}
   */
  protected abstract Throwable getThrowable();
}
