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
   * @param eventId
   *          passed to the base event
   * @param size
   *          The size of the event
   */
  public SizedEvent(final long eventId, final long size) {
    super(eventId);
    this.size = size;
  }

}
