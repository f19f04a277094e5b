package logging2;

import I8.d_2;

/**
 * An event that carries only its id.
 */
public class SmallEvent extends d_2 {

  /**
   * Adds no state; the id is all the base class receives.
   */
  public SmallEvent(final long eventId) {
    super(eventId);
  }

}
