/*
 * Declares a processor that takes a slice of a byte array and is configured by
 * ProcessorParameters.
 */
package crypto;

import crypto.kdf.ProcessorParameters;

public interface Processor {
    int process(byte[] data, int offset, int length);

    void setParameters(ProcessorParameters parameters);
}
