/*
 * Subclasses pass the session id to the constructor. It is final and exposed only through
 * getSessionId, so each event stays tied to one session.
 */
package logging2;

import com.hierynomus.smbj.event.SMBEvent;

/**
 * An event of one session, told apart by its id. (smbj's own SessionEvent is not public.)
 */
public abstract class SessionEvent implements SMBEvent {
  private final long sessionId;

  public SessionEvent(long sessionId) {
    this.sessionId = sessionId;
  }

  public long getSessionId() {
    return sessionId;
  }
}
