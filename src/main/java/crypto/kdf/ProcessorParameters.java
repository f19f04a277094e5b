package crypto.kdf;

/**
 * Parameters that a {@link crypto.Processor} is configured with, such as {@link KdfParameters}.
 */
public interface ProcessorParameters {
}
