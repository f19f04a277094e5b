/*
 * Decides whether each remote-control command is handled natively, in JS, or per command (hybrid),
 * and converts that setting to and from Android Bundles and React Native maps. toBundle writes the
 * global handling by enum name plus a nested bundle keyed by command wire name. fromBundle reads
 * those same keys back, falling back to NATIVE for missing or unknown names. fromReadableMap is an
 * instance method: it starts from the current values, and reads per-command entries only when the
 * result is hybrid.
 */
package trackplayer.models

import android.os.Bundle
import com.facebook.react.bridge.ReadableMap

/**
 * Stores the configuration for control of remote controls, and per-command configuration if the configuration is hybrid.
 */
data class LegacyPolicy(
    val remoteControlHandling: RemoteHandling = RemoteHandling.NATIVE,
    val perCommandHandling: Map<String, RemoteHandling> = emptyMap(),
) {
    /**
     * Resolves the handling for a given command, depending on [remoteControlHandling] or [perCommandHandling] (if [remoteControlHandling] is [RemoteHandling.HYBRID]).
     */
    fun resolveHandling(command: PlayerCommand): RemoteHandling {
        return when (remoteControlHandling) {
            // In HYBRID mode a command missing from the map falls back to NATIVE; for example,
            // SEEK resolves to NATIVE when only "next" is mapped.
            RemoteHandling.HYBRID -> perCommandHandling[command.wireName] ?: RemoteHandling.NATIVE
            else -> remoteControlHandling
        }
    }

    fun toBundle(): Bundle {
        val options = Bundle()
        options.putString("handling", remoteControlHandling.name)

        // Flatten perCommandHandling from Map to a bundle <wireName : handling>
        val perCommandHandlingBundle = Bundle()
        perCommandHandling.forEach { (key, value) -> perCommandHandlingBundle.putString(key, value.name)}
        options.putBundle("perCommandHandling", perCommandHandlingBundle)
        return options
    }

    companion object Companion {
        private fun handlingFromName(name: String): RemoteHandling {
            // Matches exact enum names such as "JS"; a missing string arrives here as "" and
            // yields NATIVE.
            return RemoteHandling.entries.find { it.name == name } ?: RemoteHandling.NATIVE
        }

        fun fromBundle(bundle: Bundle): LegacyPolicy {
            val commandPerCommandHandlingBundle = bundle.getBundle("perCommandHandling")
            val commandHandling = handlingFromName(bundle.getString("handling") ?: "")
            // A missing nested bundle gives an empty map; each stored name is decoded on its own.
            val commandPerCommandHandling = commandPerCommandHandlingBundle?.keySet()?.associateWith { command -> handlingFromName(commandPerCommandHandlingBundle.getString(command) ?: "") } ?: mapOf()
            return LegacyPolicy(
                remoteControlHandling = commandHandling,
                perCommandHandling = commandPerCommandHandling
            )
        }
    }

    fun fromReadableMap(commands: ReadableMap): LegacyPolicy {
        val remote = when (commands.getString("handling")) {
            "native" -> RemoteHandling.NATIVE
            "js" -> RemoteHandling.JS
            "hybrid" -> RemoteHandling.HYBRID
            else -> {
                // A null or unrecognized handling string keeps this instance's current handling.
                remoteControlHandling
            }
        }
        // When the result is not hybrid or the key is absent, the existing per-command map is
        // kept.
        val perCmd = if (remote == RemoteHandling.HYBRID && commands.hasKey("perCommandHandling")) {
            val perCmdRaw = mutableMapOf<String, RemoteHandling>()
            val perCmdMap = commands.getMap("perCommandHandling")
            perCmdMap?.let {
                val iter = it.keySetIterator()
                while (iter.hasNextKey()) {
                    val key = iter.nextKey()
                    val v = it.getString(key)
                    // Any value other than "native" or "js", including "hybrid" or null, becomes
                    // NATIVE.
                    perCmdRaw[key] = if (v == "native") RemoteHandling.NATIVE else if (v == "js") RemoteHandling.JS else RemoteHandling.NATIVE
                }
            }
            perCmdRaw
        } else perCommandHandling
        return LegacyPolicy(
            remoteControlHandling = remote,
            perCommandHandling = perCmd,
        )
    }
}
