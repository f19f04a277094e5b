/*
 * Serializable values, under a fixed serial name, choosing whether playback outlives removal of
 * the app's task.
 */
package trackplayer.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * What playback does when the app's task is removed: it continues, or stops with the service.
 */
@Serializable
@SerialName("com.norrivo.trackplayer.models.TaskRemovedBehavior")
enum class TaskRemovedBehavior {
    CONTINUE, STOP
}
