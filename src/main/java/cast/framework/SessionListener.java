/*
 * Callback contract for a session's life: starting, started or start failed, ending and ended,
 * resuming, resumed or resume failed, and suspended, each with the CastSession concerned. Every
 * method must be implemented, since none has a default.
 */
package cast.framework;

/**
 * Hears the steps of a session's life; the ints are status or reason codes.
 */
public interface SessionListener {
    void onSessionStarting(CastSession session);

    void onSessionStarted(CastSession session, String sessionId);

    void onSessionStartFailed(CastSession session, int error);

    void onSessionEnding(CastSession session);

    void onSessionEnded(CastSession session, int error);

    void onSessionResuming(CastSession session, String sessionId);

    void onSessionResumed(CastSession session, boolean wasSuspended);

    void onSessionResumeFailed(CastSession session, int error);

    void onSessionSuspended(CastSession session, int reason);
}
