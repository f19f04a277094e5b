/*
 * Declares a hash that takes bytes in pieces, returns its digest and can be reset.
 */
package crypto;

public interface Digest {
    int getDigestLength();

    byte[] digest();

    void reset();

    void update(byte input);

    void update(byte[] input);

    void update(byte[] input, int offset, int length);
}
