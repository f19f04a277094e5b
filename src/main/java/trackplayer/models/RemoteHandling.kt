/*
 * Serialized under the fixed serial name given here, whatever package the class is in.
 */
package trackplayer.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Who handles remote commands: native code, JS, or per command (hybrid).
 */
@Serializable
@SerialName("com.norrivo.trackplayer.models.RemoteHandling")
enum class RemoteHandling {
    NATIVE, JS, HYBRID
}
