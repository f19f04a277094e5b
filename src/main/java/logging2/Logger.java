package logging2;

import I8.b_2;

/**
 * Passes messages and other objects to an event writer.
 * <p>
 * The default writer reports its events to {@code LOG}, together with their
 * throwable when there is one.
 */
public class Logger {
  private static final Oh.c_2 LOG = Oh.e_2.k(Logger.class);

  private wf.c_2 backend;

  /**
   * The default writer sends every event to LOG.
   */
  public Logger() {
    this(new vf.e_2(new yf.a_2() {
      @Override
      public void a(yf.d_2 event) {
        // The throwable is passed on only when the event carries one; otherwise only the text.
        if(event.a() != null) {
          LOG.s(event.toString(), event.a());
        } else {
          LOG.d(event.toString());
        }
      }
    }));
  }

  /**
   * Not null-checked; log dereferences the backend on every call.
   */
  public Logger(wf.c_2 backend) {
    this.backend = backend;
  }

  /**
   * Logs a message event.
   * 
   * @param message
   *          Message to be logged
   */
  public void log(b_2 message) {
    this.backend.a(message);
  }

  /**
   * Passes any object to the event writer.
   * 
   * @param object
   *          The object to be logged
   */
  public void log(Object object) {
    this.backend.b(object);
  }

}
