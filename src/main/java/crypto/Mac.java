/*
 * Declares a keyed MAC: init takes a key and may throw, update takes bytes, and getMac returns the
 * result.
 */
package crypto;

public interface Mac {
    byte[] getMac();

    void init(byte[] key) throws CryptoException;

    void update(byte input);

    void update(byte[] input);

    void update(byte[] input, int offset, int length);
}
