/*
 * Keeps a receiver's media channel together with the one request that still waits for an answer.
 * Every read and write of that request, and every read of the queue sequence number, goes through
 * the object's monitor, so a request set on one thread is seen when another thread reads or clears
 * it.
 */
package cast.internal;

/**
 * Controls a receiver's media through its media channel. It keeps the request that waits for an
 * answer and the local sequence number of the queue.
 */
public class RemoteMediaController {

    final Logger logger = new Logger("RemoteMediaController");

    private final BaseMediaChannel mediaChannel;

    private PendingRequest pendingRequest;

    /**
     * Nothing here receives the receiver's queue status, so it stays 0.
     */
    private long localSequenceNumber;

    public RemoteMediaController(BaseMediaChannel mediaChannel) {
        this.mediaChannel = mediaChannel;
    }

    public BaseMediaChannel getMediaChannel() {
        return mediaChannel;
    }

    public synchronized PendingRequest getPendingRequest() {
        return pendingRequest;
    }

    /**
     * Null clears the pending request.
     */
    public synchronized void setPendingRequest(PendingRequest request) {
        this.pendingRequest = request;
    }

    public synchronized long getLocalSequenceNumber() {
        return localSequenceNumber;
    }
}
