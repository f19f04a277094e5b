/*
 * The payload is built as a new map on each getEventData call and holds the single key url. The
 * event is addressed by its surface and view id.
 */
package linkevents

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap
import com.facebook.react.uimanager.events.Event

/** A long press on a link: JS gets onLinkLongPress with its url. */
class LinkLongPressEvent(surfaceId: Int, viewId: Int, private val url: String) : Event<LinkLongPressEvent>(surfaceId, viewId) {
  override fun getEventName() = "onLinkLongPress"

  override fun getEventData(): WritableMap = Arguments.createMap().apply { putString("url", url) }
}
