package trackplayer.models

/**
 * An event for JS: [name] is the JS event name, [payload] a string, map or bundle.
 */
data class PlaybackEvent(
    val name: String,
    val payload: Any?,
)
