/*
 * Lists the three wake modes a player can use; @SerialName fixes the serialized name so it does
 * not follow the Kotlin package.
 */
package trackplayer.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * How the player holds the device awake while playing: not at all, the CPU (local) or the CPU and Wi-Fi (network).
 */
@Serializable
@SerialName("com.norrivo.trackplayer.models.WakeMode")
enum class WakeMode {
    NONE, LOCAL, NETWORK
}
