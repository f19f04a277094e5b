/*
 * Holds the seed, optional info bytes and output key length for a key-derivation step, copying
 * both arrays when it is built.
 */
package crypto.kdf;

import java.util.Arrays;

public class KdfParameters implements ProcessorParameters {
    private byte[] seed;
    private byte[] info;

    private int keyLength;

    public KdfParameters(byte[] seed, byte[] info, int keyLength) {
        // A null or empty seed is rejected; null info becomes an empty array, and keyLength is
        // stored without any range check.
        if (seed == null || seed.length == 0) {
            throw new IllegalArgumentException("Missing Seed for KDF");
        }
        this.seed = Arrays.copyOf(seed, seed.length);
        if (info == null) {
            this.info = new byte[] {};
        } else {
            this.info = Arrays.copyOf(info, info.length);
        }
        this.keyLength = keyLength;
    }

    public int getKeyLength() {
        return keyLength;
    }

    public byte[] getInfo() {
        return info;
    }

    public byte[] getSeed() {
        return seed;
    }
}
