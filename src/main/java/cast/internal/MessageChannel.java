/*
 * Base class for channels bound to one namespace, each with its own logger.
 */
package cast.internal;

/**
 * A channel for the messages of one namespace on a receiver. Its log lines go under the tag,
 * after the optional prefix.
 */
public abstract class MessageChannel {

    protected final String namespace;

    protected final Logger logger;

    public MessageChannel(String namespace, String tag, String logPrefix) {
        this.namespace = namespace;
        // A null prefix means the tag alone; otherwise prefix and tag are joined with no
        // separator, so "A" and "T" give "AT".
        this.logger = new Logger(logPrefix == null ? tag : logPrefix + tag);
    }
}
