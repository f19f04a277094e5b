/*
 * Receives session lifecycle callbacks as wrapped objects and passes them to one SessionListener
 * with the session typed. Each callback unwraps the IObjectWrapper and checks the result against
 * the class given at construction. It then calls the listener method of the same name. Any extra
 * argument (error code, session id, reason or suspended flag) is passed through unchanged. Nothing
 * is forwarded when the listener is null.
 */
package cast.framework;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;

/* Forwards session callbacks to the listener only when the session is of the expected class. */
public final class TypedCallbackStub extends SessionCallbackStub {

    /**
     * May be null, which is why every callback checks it before forwarding.
     */
    private final SessionListener listener;

    /**
     * Should be CastSession or a subclass: a matched session is also cast to CastSession, and that
     * cast throws ClassCastException for any other type.
     */
    private final Class sessionClass;

    public TypedCallbackStub(SessionListener listener, Class sessionClass) {
        this.listener = listener;
        this.sessionClass = sessionClass;
    }

    @Override
    public final void onSessionEnded(IObjectWrapper wrapper, int error) {
        // Only a session of the wanted class is cast and passed on; any other is passed over.
        Object castSession = ObjectWrapper.unwrap(wrapper);
        // isInstance returns false for null, so a wrapper that unwraps to null is dropped here as
        // well.
        if (this.sessionClass.isInstance(castSession)) {
            if (this.listener != null) {
                this.listener.onSessionEnded((CastSession) this.sessionClass.cast(castSession), error);
            }
        }
    }

    @Override
    public final void onSessionEnding(IObjectWrapper wrapper) {
        Object castSession = ObjectWrapper.unwrap(wrapper);
        if (this.sessionClass.isInstance(castSession)) {
            if (this.listener != null) {
                this.listener.onSessionEnding((CastSession) this.sessionClass.cast(castSession));
            }
        }
    }

    @Override
    public final void onSessionResumeFailed(IObjectWrapper wrapper, int error) {
        Object castSession = ObjectWrapper.unwrap(wrapper);
        if (this.sessionClass.isInstance(castSession)) {
            if (this.listener != null) {
                this.listener.onSessionResumeFailed((CastSession) this.sessionClass.cast(castSession), error);
            }
        }
    }

    @Override
    public final void onSessionResumed(IObjectWrapper wrapper, boolean wasSuspended) {
        Object castSession = ObjectWrapper.unwrap(wrapper);
        if (this.sessionClass.isInstance(castSession)) {
            if (this.listener != null) {
                this.listener.onSessionResumed((CastSession) this.sessionClass.cast(castSession), wasSuspended);
            }
        }
    }

    @Override
    public final void onSessionResuming(IObjectWrapper wrapper, String sessionId) {
        Object castSession = ObjectWrapper.unwrap(wrapper);
        if (this.sessionClass.isInstance(castSession)) {
            if (this.listener != null) {
                // The session id is the one received with the callback; it is not read from the
                // session object.
                this.listener.onSessionResuming((CastSession) this.sessionClass.cast(castSession), sessionId);
            }
        }
    }

    @Override
    public final void onSessionStartFailed(IObjectWrapper wrapper, int error) {
        Object castSession = ObjectWrapper.unwrap(wrapper);
        if (this.sessionClass.isInstance(castSession)) {
            if (this.listener != null) {
                this.listener.onSessionStartFailed((CastSession) this.sessionClass.cast(castSession), error);
            }
        }
    }

    @Override
    public final void onSessionStarted(IObjectWrapper wrapper, String sessionId) {
        Object castSession = ObjectWrapper.unwrap(wrapper);
        if (this.sessionClass.isInstance(castSession)) {
            if (this.listener != null) {
                this.listener.onSessionStarted((CastSession) this.sessionClass.cast(castSession), sessionId);
            }
        }
    }

    @Override
    public final void onSessionStarting(IObjectWrapper wrapper) {
        Object castSession = ObjectWrapper.unwrap(wrapper);
        if (this.sessionClass.isInstance(castSession)) {
            if (this.listener != null) {
                this.listener.onSessionStarting((CastSession) this.sessionClass.cast(castSession));
            }
        }
    }

    @Override
    public final void onSessionSuspended(IObjectWrapper wrapper, int reason) {
        Object castSession = ObjectWrapper.unwrap(wrapper);
        if (this.sessionClass.isInstance(castSession)) {
            if (this.listener != null) {
                // The reason code is forwarded as received, with no translation at this step.
                this.listener.onSessionSuspended((CastSession) this.sessionClass.cast(castSession), reason);
            }
        }
    }

    @Override
    public final IObjectWrapper getWrappedListener() {
        // Wraps the listener held since construction, so every call refers to that same listener.
        return ObjectWrapper.wrap(this.listener);
    }
}
