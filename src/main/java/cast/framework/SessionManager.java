/*
 * Registers sessions by id and tracks the one started last. Every method is synchronized on the
 * instance, so the map and the current session change together.
 */
package cast.framework;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the sessions by their ids and the current one. It is connected while it has a current
 * session.
 */
public class SessionManager {

    private final Map<String, CastSession> sessions = new HashMap<>();

    private CastSession currentSession;

    /**
     * Keeps the session and makes it the current one.
     */
    public synchronized void startSession(CastSession session) {
        // A session whose id is already present replaces the earlier entry; this class never
        // removes a session.
        sessions.put(session.getSessionId(), session);
        currentSession = session;
    }

    public synchronized String getCurrentSessionId() {
        return currentSession == null ? null : currentSession.getSessionId();
    }

    public synchronized CastSession getSession(String id) {
        return sessions.get(id);
    }

    public synchronized boolean isConnected() {
        return currentSession != null;
    }
}
