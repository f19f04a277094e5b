/*
 * Adapts a SessionManager to SessionProvider by forwarding each call to it. The constructor
 * rejects a null manager at once, so a missing manager fails there rather than on the first
 * forwarded call. getSessionWrapper returns null when no session matches the id.
 */
package cast.framework;

import com.google.android.gms.dynamic.IObjectWrapper;

import java.util.Objects;

final class ProviderWrapper extends SessionProvider {

    final SessionManager sessionManager;

    ProviderWrapper(SessionManager delegate, byte[] bytes) {
        Objects.requireNonNull(delegate);
        this.sessionManager = delegate;
    }

    @Override
    public final String getSessionId() {
        return this.sessionManager.getCurrentSessionId();
    }

    @Override
    public final IObjectWrapper getSessionWrapper(String id) {
        CastSession session = this.sessionManager.getSession(id);
        if (session == null) {
            return null;
        }
        return session.getWrapper();
    }

    @Override
    public final boolean isConnected() {
        return this.sessionManager.isConnected();
    }
}
