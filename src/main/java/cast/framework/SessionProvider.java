/*
 * Abstract query surface over sessions: the current session's id, a wrapped session found by its
 * id, and whether a session is connected, all supplied by subclasses.
 */
package cast.framework;

import com.google.android.gms.dynamic.IObjectWrapper;

/**
 * Gives the current session's id, a wrapper of a session by its id, and whether a session is
 * connected.
 */
public abstract class SessionProvider {

    public abstract String getSessionId();

    /**
     * Null for an unknown id.
     */
    public abstract IObjectWrapper getSessionWrapper(String id);

    public abstract boolean isConnected();
}
