/*
 * Converts a caught exception into the throwable that callers throw instead.
 */
package app.futures;

public interface ExceptionMapper {
    Throwable mapException(Throwable cause);
}
