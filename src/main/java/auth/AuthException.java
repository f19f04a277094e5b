/*
 * Unchecked exception that carries either a message or a wrapped underlying cause.
 */
package auth;

public class AuthException extends RuntimeException {
    public AuthException(String message) {
        super(message);
    }

    public AuthException(Throwable throwable) {
        super(throwable);
    }
}
