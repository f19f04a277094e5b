/*
 * The payload carries taskIndex, checked and itemText. checked is whatever value the creator
 * passes, taken as the state after the tap.
 */
package linkevents

import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.WritableMap
import com.facebook.react.uimanager.events.Event

/** A tap that toggled a task item: JS gets onTaskListItemPress with the item and its new state. */
class TaskListItemPressEvent(
  surfaceId: Int,
  viewId: Int,
  private val taskIndex: Int,
  private val checked: Boolean,
  private val itemText: String,
) : Event<TaskListItemPressEvent>(surfaceId, viewId) {
  override fun getEventName() = "onTaskListItemPress"

  /**
   * A new map is built on each call, with the three fields unchanged.
   */
  override fun getEventData(): WritableMap = Arguments.createMap().apply {
    putInt("taskIndex", taskIndex)
    putBoolean("checked", checked)
    putString("itemText", itemText)
  }
}
