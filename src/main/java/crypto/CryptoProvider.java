/*
 * Looks up ciphers, digests, MACs, processors and signatures, each by a name string.
 */
package crypto;

public interface CryptoProvider {
    Cipher getCipher(String transform);

    Digest getDigest(String algorithm);

    Mac getMac(String algorithm);

    Processor getProcessor(String processor);

    Signature getSignature(String algorithm);
}
