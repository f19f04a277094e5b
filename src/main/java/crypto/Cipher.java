/*
 * Declares a cipher that is set up with a mode and key, fed through update into output arrays, and
 * finished by doFinal.
 */
package crypto;

public interface Cipher {
    public enum Mode {
        ENCRYPT,
        DECRYPT
    }

    int doFinal(byte[] output, int outputOffset) throws CryptoException;

    void init(Mode mode, byte[] key);

    int update(byte[] input, int inputOffset, int inputLength, byte[] output, int outputOffset);
}
