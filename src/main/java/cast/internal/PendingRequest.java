package cast.internal;

/**
 * A request sent to the receiver that still waits for its answer.
 */
public interface PendingRequest {
    /**
     * Ends the request with the status code instead of an answer.
     */
    void fail(int statusCode);
}
