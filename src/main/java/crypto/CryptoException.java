/*
 * A checked exception for crypto failures, built from a message or from another exception.
 */
package crypto;

public class CryptoException extends Exception {
    public CryptoException(String msg) {
        super(msg);
    }

    public CryptoException(Exception e) {
        super(e);
    }
}
