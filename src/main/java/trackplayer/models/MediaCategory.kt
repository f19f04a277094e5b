package trackplayer.models

import kotlinx.serialization.Serializable

/**
 * A top-level category of the browse tree.
 */
@Serializable
data class MediaCategory(
    val mediaId: String,
    val title: String,
    val items: List<BrowseMediaItem> = emptyList(),
)
