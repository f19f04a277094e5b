/*
 * Base for media control channels that keeps a shared list of PendingRequest objects, lets
 * subclasses add to it, and can fail all of them at once.
 */
package cast.internal;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class BaseMediaChannel extends MessageChannel {
	
    private final List pendingCallbacks = Collections.synchronizedList(new ArrayList());

    public BaseMediaChannel(String namespace, String sessionId, String targetTransportId) {
        super(namespace, "MediaControlChannel", null);
    }

    /**
     * Asks the receiver for its media status.
     */
    public abstract void requestStatus();
	
	// Fails every pending request with status 2002.
	protected final void failPendingRequests() {
        // Iteration must hold the list's own lock; without it a concurrent add could throw
        // ConcurrentModificationException.
        synchronized (this.pendingCallbacks) {
            for (PendingRequest request : (List<PendingRequest>) this.pendingCallbacks) {
                request.fail(2002);
            }
        }
    }
	
    /**
     * Returns the live synchronized list, not a copy.
     */
    protected final List getPendingCallbacks() {
        return pendingCallbacks;
    }
	
    protected final void addPendingCallback(PendingRequest request) {
        pendingCallbacks.add(request);
    }
}
