package crypto;

/**
 * A signature primitive, as returned by {@link CryptoProvider#getSignature(String)}.
 */
public interface Signature {
}
