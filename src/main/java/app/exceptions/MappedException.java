package app.exceptions;

import app.futures.ExceptionMapper;

/**
 * Unchecked failure that the futures throw in place of what went wrong while waiting or cancelling.
 */
public class MappedException extends RuntimeException {
    /**
     * Hands a MappedException on as it is and wraps anything else as its cause.
     */
    public static final ExceptionMapper MAPPER = new ExceptionMapper() {
        @Override
        public Throwable mapException(Throwable cause) {
            return cause instanceof MappedException ? cause : new MappedException(cause);
        }
    };

    public MappedException(Throwable cause) {
        super(cause);
    }
}
