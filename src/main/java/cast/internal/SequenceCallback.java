/*
 * EventCallback wrapper that forwards both events to an optional delegate. When a failure carries
 * code 2001, it logs the controller's local sequence number and asks the media channel for fresh
 * status before forwarding.
 */
package cast.internal;

import java.util.Objects;

final class SequenceCallback implements EventCallback {
    final EventCallback delegate;
	final RemoteMediaController controller;

    SequenceCallback(RemoteMediaController mediaController, EventCallback eventCallback) {
        delegate = eventCallback;
		// A null controller fails here at construction; the delegate may be null.
		Objects.requireNonNull(mediaController);
		controller = mediaController;
    }

    @Override
    public final void onRequestSent(String namespace, long requestId, long payloadContentLength, long timeoutInSeconds) {
        if (delegate != null) {
            delegate.onRequestSent(namespace, requestId, payloadContentLength, timeoutInSeconds);
        }
    }

    @Override
    public final void onRequestFailed(String namespace, long requestId, int errorCode, Object extraErrorData, long payloadContentLength, long timeoutInSeconds) {
        // With no delegate the failure is dropped entirely, including the 2001 status request.
        if (delegate != null) {
            if (errorCode == 2001) {
                controller.logger.w("Possibility of local queue out of sync with receiver queue. Refetching sequence number. Current Local Sequence Number = %d", controller.getLocalSequenceNumber());
				// The status request goes out before the delegate is told of the failure.
				controller.getMediaChannel().requestStatus();
				errorCode = 2001;
            }
            delegate.onRequestFailed(namespace, requestId, errorCode, extraErrorData, payloadContentLength, timeoutInSeconds);
        }
    }
}
