package cast.internal;

/**
 * Controls a receiver's media through its media channel. It keeps the request that waits for an
 * answer and the local sequence number of the queue.
 */
public class RemoteMediaController {

    final Logger logger = new Logger("RemoteMediaController");

    private final BaseMediaChannel mediaChannel;

    private PendingRequest pendingRequest;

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

    public synchronized void setLocalSequenceNumber(long sequenceNumber) {
        this.localSequenceNumber = sequenceNumber;
    }
}
