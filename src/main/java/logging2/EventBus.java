/*
 * Wraps an mbassador PubSubSupport. publish and subscribe only forward to it, so delivery and
 * handler matching belong to the backend. The no-argument constructor builds a SyncMessageBus,
 * which delivers on the publishing thread, with an error handler that logs.
 */
package logging2;

import com.hierynomus.smbj.event.SMBEvent;

import net.engio.mbassy.bus.SyncMessageBus;
import net.engio.mbassy.bus.common.PubSubSupport;
import net.engio.mbassy.bus.error.IPublicationErrorHandler;
import net.engio.mbassy.bus.error.PublicationError;

import org.slf4j.LoggerFactory;

/**
 * Publishes events to the objects subscribed to it.
 * <p>
 * The default bus reports its publication errors to {@code LOG}, together with their
 * throwable when there is one.
 */
public class EventBus {
  private static final org.slf4j.Logger LOG = LoggerFactory.getLogger(EventBus.class);

  /**
   * Set once by a constructor and never reassigned.
   */
  private PubSubSupport backend;

  /**
   * The default bus sends every publication error to LOG.
   */
  public EventBus() {
    this(new SyncMessageBus(new IPublicationErrorHandler() {
      @Override
      public void handleError(PublicationError event) {
        // The throwable is passed on only when the event carries one; otherwise only the text.
        if(event.getCause() != null) {
          // Passing the cause as the second argument makes slf4j log its stack trace along with
          // the text.
          LOG.error(event.toString(), event.getCause());
        } else {
          LOG.error(event.toString());
        }
      }
    }));
  }

  /**
   * Not null-checked; publish and subscribe dereference the backend on every call.
   */
  public EventBus(PubSubSupport backend) {
    this.backend = backend;
  }

  /**
   * Publishes an event to the subscribed objects.
   * 
   * @param message
   *          Event to be published
   */
  public void publish(SMBEvent message) {
    // Only SMBEvent messages can be published through this wrapper, though subscribe accepts any
    // object.
    this.backend.publish(message);
  }

  /**
   * Subscribes any object; its mbassador {@code @Handler} methods receive the published events.
   * 
   * @param object
   *          The object to be subscribed
   */
  public void subscribe(Object object) {
    this.backend.subscribe(object);
  }

}
