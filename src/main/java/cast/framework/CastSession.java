/*
 * An immutable session value identified by its id. It can also wrap itself as an IObjectWrapper
 * for callbacks and providers.
 */
package cast.framework;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;

/**
 * A session with a Cast receiver, known by its id.
 */
public class CastSession {

    /**
     * Set once at construction and never changed.
     */
    private final String sessionId;

    public CastSession(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSessionId() {
        return sessionId;
    }

    /**
     * This session wrapped for the session callbacks and providers.
     */
    public IObjectWrapper getWrapper() {
        return ObjectWrapper.wrap(this);
    }
}
