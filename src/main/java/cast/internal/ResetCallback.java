/*
 * EventCallback wrapper that forwards both events to an optional delegate and, on failure, first
 * clears the controller's pending request.
 */
package cast.internal;

import java.util.Objects;

final class ResetCallback implements EventCallback {
	final EventCallback delegate;
	final RemoteMediaController controller;

	ResetCallback(RemoteMediaController mediaController, EventCallback eventCallback) {
		this.delegate = eventCallback;
		// A null controller fails here at construction rather than later in onRequestFailed; a
		// null delegate is allowed.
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
	public final void onRequestFailed(String namespace, long requestId, int statusCode, Object extraErrorData, long payloadContentLength, long timeoutInSeconds) {
		// Cleared before the delegate check, so a failure resets the pending request even with no
		// delegate.
		controller.setPendingRequest(null);
		if (delegate != null) {
			delegate.onRequestFailed(namespace, requestId, statusCode, extraErrorData, payloadContentLength, timeoutInSeconds);
		}
	}
}
