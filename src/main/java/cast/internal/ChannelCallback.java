/*
 * Channel callback that reports its sequence number and receives custom namespace messages.
 */
package cast.internal;

public interface ChannelCallback {
    long getSequenceNumber();

    void onCustomMessage(String namespace, String payloadStr, long sequenceNumber, String message);
}
