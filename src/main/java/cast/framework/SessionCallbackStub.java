/*
 * An abstract callback surface with the same nine session events as SessionListener. Each event
 * receives the session as an IObjectWrapper instead of a CastSession, and getWrappedListener
 * exposes the target listener in the same wrapped form.
 */
package cast.framework;

import com.google.android.gms.dynamic.IObjectWrapper;

/**
 * Receives the session events, each with the session wrapped.
 */
public abstract class SessionCallbackStub {

    public abstract void onSessionStarting(IObjectWrapper session);

    /**
     * Carries the session id alongside the wrapped session.
     */
    public abstract void onSessionStarted(IObjectWrapper session, String sessionId);

    public abstract void onSessionStartFailed(IObjectWrapper session, int error);

    public abstract void onSessionEnding(IObjectWrapper session);

    public abstract void onSessionEnded(IObjectWrapper session, int error);

    public abstract void onSessionResuming(IObjectWrapper session, String sessionId);

    public abstract void onSessionResumed(IObjectWrapper session, boolean wasSuspended);

    public abstract void onSessionResumeFailed(IObjectWrapper session, int error);

    public abstract void onSessionSuspended(IObjectWrapper session, int reason);

    /**
     * The listener that the events go to, wrapped.
     */
    public abstract IObjectWrapper getWrappedListener();
}
