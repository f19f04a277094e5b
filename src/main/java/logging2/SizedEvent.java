package logging2;

/**
 * An event that carries its id and a size.
 */
public class SizedEvent extends SessionEvent {
  /**
   * Set once in the constructor, next to the id held by the base class.
   */
  private long size;

  /**
   * @param sessionId
   *          passed to the base event
   * @param size
   *          The size of the event
   */
  public SizedEvent(final long sessionId, final long size) {
    super(sessionId);
    this.size = size;
  }

}
