/*
 * Lists the player commands, each paired with the wireName string that LegacyPolicy uses as its
 * per-command handling key.
 */
package trackplayer.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.norrivo.trackplayer.models.PlayerCommand")
enum class PlayerCommand(val wireName: String) {
    SEEK("seek"),
    PLAY_PAUSE("playPause"),
    NEXT("next"),
    PREVIOUS("previous"),
    STOP("stop"),
    SKIP_FORWARD("skipForward"),
    SKIP_BACKWARD("skipBackward");
}
