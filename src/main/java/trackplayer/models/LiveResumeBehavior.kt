package trackplayer.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The serial name is fixed here, so it does not follow this class's package.
 */
@Serializable
@SerialName("com.norrivo.trackplayer.models.LiveResumeBehavior")
enum class LiveResumeBehavior {
    /**Resume playback from the last known track position**/
    POSITION,
    /**Resume playback from the live edge**/
    LIVE_EDGE;
}
