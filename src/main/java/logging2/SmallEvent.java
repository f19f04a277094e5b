package logging2;

/**
 * An event that carries only its id.
 */
public class SmallEvent extends SessionEvent {

  /**
   * Adds no state; the id is all the base class receives.
   */
  public SmallEvent(final long sessionId) {
    super(sessionId);
  }

}
