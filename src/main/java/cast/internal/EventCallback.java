/*
 * Notified when a request is sent and when it fails, with the request's id, payload size and
 * timeout.
 */
package cast.internal;

public interface EventCallback {
    void onRequestSent(String customNamespace, long requestId, long payloadContentLength, long timeoutInSeconds);

    void onRequestFailed(String namespace, long requestId, int errorCode, Object extraErrorData, long payloadContentLength, long timeoutInSeconds);
}
