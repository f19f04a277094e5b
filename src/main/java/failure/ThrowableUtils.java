package failure;

/**
 * Gives access to the {@link Throwable} held by a {@link ThrowableHolder}.
 */
public abstract class ThrowableUtils {
  /**
   * Converts a {@code ThrowableHolder} into its contained {@code Throwable}
   * instance.
   *
   * @param holder the {@code ThrowableHolder} from which to retrieve the inner
   *    {@code Throwable}
   * @return the {@code Throwable} instance returned by
   *    {@link ThrowableHolder#getThrowable()}
   */
  public static Throwable unwrap(ThrowableHolder holder) {
    // Gives outside code access to the protected getThrowable; a null holder throws
    // NullPointerException.
    return holder.getThrowable();
  }

}
