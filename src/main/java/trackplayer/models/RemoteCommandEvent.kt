package trackplayer.models

/**
 * A remote command offered to JS. JS answers with [id] and [registration] through
 * acceptRemoteCommand.
 */
data class RemoteCommandEvent(
    val id: String,
    val registration: String,
    val command: String,
    val payload: Any?,
)
