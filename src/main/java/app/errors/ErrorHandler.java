package app.errors;

/**
 * Receives the errors that {@link ErrorReporter} hands on.
 */
public interface ErrorHandler {
}
