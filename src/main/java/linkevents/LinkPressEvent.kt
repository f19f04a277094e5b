/*
 * Has the same shape as the long-press event under a different name: one url key in a new map on
 * each call.
 */
package linkevents

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap
import com.facebook.react.uimanager.events.Event

/** A press on a link: JS gets onLinkPress with its url. */
class LinkPressEvent(surfaceId: Int, viewId: Int, private val url: String) : Event<LinkPressEvent>(surfaceId, viewId) {
  override fun getEventName() = "onLinkPress"

  override fun getEventData(): WritableMap = Arguments.createMap().apply { putString("url", url) }
}
