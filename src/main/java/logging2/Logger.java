package logging2;

import com.hierynomus.smbj.event.SMBEvent;

import net.engio.mbassy.bus.SyncMessageBus;
import net.engio.mbassy.bus.common.PubSubSupport;
import net.engio.mbassy.bus.error.IPublicationErrorHandler;
import net.engio.mbassy.bus.error.PublicationError;

import org.slf4j.LoggerFactory;

/**
 * Passes messages and other objects to an event writer.
 * <p>
 * The default writer reports its events to {@code LOG}, together with their
 * throwable when there is one.
 */
public class Logger {
  private static final org.slf4j.Logger LOG = LoggerFactory.getLogger(Logger.class);

  private PubSubSupport backend;

  /**
   * The default writer sends every event to LOG.
   */
  public Logger() {
    this(new SyncMessageBus(new IPublicationErrorHandler() {
      @Override
      public void handleError(PublicationError event) {
        // The throwable is passed on only when the event carries one; otherwise only the text.
        if(event.getCause() != null) {
          LOG.error(event.toString(), event.getCause());
        } else {
          LOG.error(event.toString());
        }
      }
    }));
  }

  /**
   * Not null-checked; log dereferences the backend on every call.
   */
  public Logger(PubSubSupport backend) {
    this.backend = backend;
  }

  /**
   * Logs a message event.
   * 
   * @param message
   *          Message to be logged
   */
  public void log(SMBEvent message) {
    this.backend.publish(message);
  }

  /**
   * Passes any object to the event writer.
   * 
   * @param object
   *          The object to be logged
   */
  public void log(Object object) {
    this.backend.subscribe(object);
  }

}
