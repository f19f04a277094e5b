/*
 * Holds the player's settings, builds them from a React Native map, and stores them as JSON in
 * private SharedPreferences. fromReadableMap reads the top-level keys and the "android",
 * "android.notification", "cache" and "progressSync" sections, using a default for each absent
 * key. load reads the stored JSON, removes two legacy keys, and decodes the rest. save encodes and
 * writes this config. update runs load, transform and save while holding the same lock that load
 * and save take, so two updates cannot overwrite each other's changes.
 */
package trackplayer.models

import com.facebook.react.bridge.ReadableMap
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject

/**
 * Unified Android player configuration.
 */
@Serializable
data class PlayerConfig(
    val contentType: String = "music",
    val handleAudioBecomingNoisy: Boolean = true,
    val autoUpdateMetadataFromStream: Boolean = true,
    val liveResumeBehavior: LiveResumeBehavior = LiveResumeBehavior.POSITION,
    val audioMixing: String = "exclusive",

    // Android Extensions
    val wakeMode: WakeMode = WakeMode.NONE,
    val skipSilenceEnabled: Boolean = false,
    val taskRemovedBehavior: TaskRemovedBehavior = TaskRemovedBehavior.CONTINUE,
    val autoStartJs: Boolean = false,

    // Capabilities
    val availableCommands: List<PlayerCommand> = listOf(PlayerCommand.PLAY_PAUSE),
    val forwardInterval: Long = 15, // seconds
    val backwardInterval: Long = 15, // seconds

    // Notification
    val notificationChannelId: String? = null,
    val notificationChannelName: String? = null,
    val notificationSmallIcon: String? = null,

    // Cache
    val cacheMaxSizeBytes: Long? = null,
    val preloadWindow: Int = 0,

    // Cast
    val castReceiverAppId: String? = null,

    // Progress Sync
    val progressSyncIntervalSeconds: Double = 0.0,
    val progressSyncHttpUrl: String? = null,
    val progressSyncHttpHeaders: Map<String, String>? = null,
) {
    /**
     * Converted by toMillis, which treats zero or negative seconds as 15. For example, 0 gives
     * 15000 and 30 gives 30000.
     */
    val backwardIntervalMs: Long
        get() = backwardInterval.toMillis()

    val forwardIntervalMs: Long
        get() = forwardInterval.toMillis()

    companion object {
        private const val PREFS_NAME = "TrackPlayerPrefs"
        private const val CONFIG_KEY = "player_config"
        // ignoreUnknownKeys lets stored JSON that has fields this class lacks still decode instead
        // of throwing.
        private val json = Json {
            this.ignoreUnknownKeys = true
        }
        // load, save and update all synchronize on this lock. JVM monitors are reentrant, so
        // update's nested calls to load and save on the same thread do not deadlock.
        private val lock = Any()

        // Capabilities and skip intervals are not read here, so they keep their defaults until
        // updateFromMap or copyCommandsFrom sets them. An unrecognized wakeMode or
        // taskRemovedBehavior string falls back to NONE or CONTINUE.
        fun fromReadableMap(map: ReadableMap): PlayerConfig {
            val android = map.getMap("android")
            val notification = android?.getMap("notification")
            val cache = map.getMap("cache")

            // Numeric values arrive as doubles and are truncated to whole numbers. With a "cache"
            // section but no maxSizeBytes, the size defaults to 524288000 bytes (500 MiB). With no
            // "cache" section at all, it stays null.
            return PlayerConfig(
                contentType = map.getString("contentType") ?: "music",
                handleAudioBecomingNoisy = if (map.hasKey("handleAudioBecomingNoisy")) map.getBoolean("handleAudioBecomingNoisy") else true,
                autoUpdateMetadataFromStream = if (map.hasKey("autoUpdateMetadataFromStream")) map.getBoolean("autoUpdateMetadataFromStream") else true,
                liveResumeBehavior = if (map.getString("liveResumeBehavior") == "live-edge") LiveResumeBehavior.LIVE_EDGE else LiveResumeBehavior.POSITION,
                audioMixing = map.getString("audioMixing") ?: "exclusive",
                wakeMode = when (android?.getString("wakeMode")) {
                    "local" -> WakeMode.LOCAL
                    "network" -> WakeMode.NETWORK
                    else -> WakeMode.NONE
                },
                skipSilenceEnabled = if (android != null && android.hasKey("skipSilenceEnabled")) android.getBoolean("skipSilenceEnabled") else false,
                taskRemovedBehavior = if (android?.getString("taskRemovedBehavior") == "stop") TaskRemovedBehavior.STOP else TaskRemovedBehavior.CONTINUE,
                autoStartJs = if (android != null && android.hasKey("autoStartJs")) android.getBoolean("autoStartJs") else false,
                notificationChannelId = notification?.getString("channelId"),
                notificationChannelName = notification?.getString("channelName"),
                notificationSmallIcon = notification?.getString("smallIcon"),
                cacheMaxSizeBytes = cache?.let { sc -> if (sc.hasKey("maxSizeBytes")) sc.getDouble("maxSizeBytes").toLong() else 500 * 1024 * 1024L },
                preloadWindow = cache?.let { sc -> if (sc.hasKey("preloading")) sc.getMap("preloading") else null }?.let { p -> if (p.hasKey("window")) p.getInt("window") else 0 } ?: 0,
                castReceiverAppId = android?.let { map -> if (map.hasKey("cast")) map.getString("cast") else null },
                progressSyncIntervalSeconds = map.getMap("progressSync")?.let { map -> if (map.hasKey("intervalSeconds")) map.getDouble("intervalSeconds") else null } ?: 0.0,
                progressSyncHttpUrl = map.getMap("progressSync")?.getMap("http")?.getString("url"),
                progressSyncHttpHeaders = map.getMap("progressSync")?.getMap("http")?.getMap("headers")?.let { headers ->
                    val result = mutableMapOf<String, String>()
                    // Each header key is kept only when getString returns a non-null value for it.
                    // Other entries are dropped.
                    val it = headers.keySetIterator()
                    while (it.hasNextKey()) {
                        val key = it.nextKey()
                        headers.getString(key)?.let { v -> result[key] = v }
                    }
                    result
                },
            )
        }

        // The whole read-modify-write sequence happens under the lock, so a concurrent save cannot
        // land between the load and the save here.
        fun update(
            context: android.content.Context,
            transform: (PlayerConfig) -> PlayerConfig,
        ): PlayerConfig =
            synchronized(lock) {
                // load does not use its receiver's values, so a default instance serves only to
                // call it.
                val current = PlayerConfig().load(context)
                val updated = transform(current)
                updated.save(context)
                updated
            }

        // Turns a seconds count into milliseconds, replacing any value of 0 or less with 15
        // seconds first.
        private fun Long.toMillis(): Long = (if (this <= 0) 15L else this) * 1000
    }

    /**
     * Returns a default config when nothing is stored or when parsing or decoding throws.
     */
    fun load(context: android.content.Context): PlayerConfig =
        synchronized(lock) {
            val prefs = context.getSharedPreferences(PREFS_NAME, android.content.Context.MODE_PRIVATE)
            val jsonStr = prefs.getString(CONFIG_KEY, null)

            if (jsonStr != null) {
                try {
                    val persisted = json.parseToJsonElement(jsonStr).jsonObject
                    // Removes "remoteControlHandling" and "perCommandHandling" from the stored
                    // object. If neither key is present, the two objects are equal and nothing is
                    // written back.
                    val migrated =
                        JsonObject(persisted - "remoteControlHandling" - "perCommandHandling").also { migrated -> // Only save back if it actually changed (i.e., we stripped the field)
                            if (migrated != persisted) {
                                prefs.edit().putString(CONFIG_KEY, migrated.toString()).apply()
                            }
                        }
                    // Fields missing from the stored JSON take their constructor defaults.
                    json.decodeFromString(serializer(), migrated.toString())
                } catch (_: Exception) {
                    // If parsing fails, return default config
                    PlayerConfig()
                }
            } else {
                PlayerConfig()
            }
        }

    fun save(context: android.content.Context) {
        synchronized(lock) {
            val prefs = context.getSharedPreferences(PREFS_NAME, android.content.Context.MODE_PRIVATE)
            // Encodes with the default Json instance, which writes every property of this class.
            // The result can then be read back by load.
            val payload = Json.encodeToString(serializer(), this)
            prefs.edit().putString(CONFIG_KEY, payload).apply()
        }
    }

    /**
     * Updates the current config with capabilities and intervals from a React Native [ReadableMap].
     */
    fun updateFromMap(commands: ReadableMap): PlayerConfig {
        // Capability names that are not recognized are dropped. For example,
        // ["playPause","shuffle","seek"] becomes [PLAY_PAUSE, SEEK]. An empty array gives an empty
        // list. If the key is absent, or getArray returns null, the current commands are kept.
        val newCommands =
            if (commands.hasKey("capabilities")) {
                commands.getArray("capabilities")?.toArrayList()?.mapNotNull { name ->
                    when (name) {
                        "playPause" -> PlayerCommand.PLAY_PAUSE
                        "next" -> PlayerCommand.NEXT
                        "previous" -> PlayerCommand.PREVIOUS
                        "stop" -> PlayerCommand.STOP
                        "skipForward" -> PlayerCommand.SKIP_FORWARD
                        "skipBackward" -> PlayerCommand.SKIP_BACKWARD
                        "seek" -> PlayerCommand.SEEK
                        else -> null
                    }
                } ?: availableCommands
            } else {
                availableCommands
            }

        // Intervals stay in seconds and are truncated, so 10.9 becomes 10. A value of 0 or less is
        // stored as given; only the Ms getters replace it with 15 seconds.
        return copy(
            availableCommands = newCommands,
            forwardInterval = if (commands.hasKey("forwardInterval")) commands.getDouble("forwardInterval").toLong() else forwardInterval,
            backwardInterval = if (commands.hasKey("backwardInterval")) commands.getDouble("backwardInterval").toLong() else backwardInterval,
        )
    }

    /**
     * Copies the capabilities and intervals from the persisted config into this one.
     */
    fun copyCommandsFrom(persisted: PlayerConfig): PlayerConfig =
        copy(
            availableCommands = persisted.availableCommands,
            forwardInterval = persisted.forwardInterval,
            backwardInterval = persisted.backwardInterval,
        )
}
