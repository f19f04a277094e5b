/*
 * Describes one node of a media browse tree, which can be serialized and which nests child nodes,
 * and turns it into a Media3 MediaItem. Whether the node is a folder or a track depends only on
 * `children` and `url`, and that choice sets the metadata flags and the media type. Duration, the
 * live flag and any JSON extras are packed into the metadata extras, and the live flag also adds a
 * live configuration.
 */
package trackplayer.models

import android.content.Context
import android.net.Uri
import android.os.Bundle
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

@Serializable
data class BrowseMediaItem(
    val mediaId: String,
    val url: String? = null,
    val title: String? = null,
    val artist: String? = null,
    val albumTitle: String? = null,
    val artworkUrl: String? = null,
    val duration: Double? = null,
    val isLive: Boolean? = null,
    val extras: JsonObject? = null,
    val children: List<BrowseMediaItem>? = null,
) {
    /**
     * A node is browsable only when it has children and no url; a node with both counts as
     * playable and not as a folder.
     */
    fun isBrowsable(): Boolean = this.children != null && this.url == null
    fun isPlayable(): Boolean = this.url != null

    /**
     * Converts this BrowseMediaItem to an Android MediaItem.
     * When a context is given, resource strings in artworkUrl and url are resolved first.
     */
    fun toMediaItem(context: Context? = null): MediaItem {
        // Duration and isLive go in under the private keys, and then the JSON extras are converted
        // and merged into the same bundle.
        val extrasBundle = Bundle().apply {
            duration?.let { putDouble(DURATION_EXTRAS_KEY, it) }
            isLive?.let { putBoolean(IS_LIVE_EXTRAS_KEY, it) }
            extras?.let { BundleUtils.putExtras(this, BundleUtils.jsonToBundle(it)) }
        }

        // The raw string is kept when no context is given or when resolveResourceUri returns null.
        val resolvedArtworkUrl = artworkUrl?.let {
            context?.let { ctx ->
            ResourceUtils.resolveResourceUri(ctx, it)
            }?: artworkUrl
        }

        val resolvedUrl = url?.let {
            context?.let { ctx ->
                ResourceUtils.resolveResourceUri(ctx, it)
            }?: url
        }

        val mediaMetadata = MediaMetadata.Builder()
            .setTitle(title)
            .setArtist(artist)
            .setAlbumTitle(albumTitle)
            .setArtworkUri(resolvedArtworkUrl?.let { Uri.parse(it) })
            .setIsBrowsable(isBrowsable())
            .setIsPlayable(isPlayable())
            .setMediaType(if (isBrowsable()) MediaMetadata.MEDIA_TYPE_FOLDER_MIXED else MediaMetadata.MEDIA_TYPE_MUSIC)
            .setExtras(extrasBundle)
            .build()

        return MediaItem.Builder()
            .setMediaId(mediaId)
            .setMediaMetadata(mediaMetadata)
            .apply {
                resolvedUrl?.let {
                    setUri(it)
                }
                // A null isLive counts as not live, so no live configuration is set.
                if(isLive == true) {
                    setLiveConfiguration(
                        MediaItem.LiveConfiguration.Builder().build()
                    )
                }
            }
            .build()
    }
}

/**
 * These keys are used only inside this file.
 */
private const val DURATION_EXTRAS_KEY = "duration"
private const val IS_LIVE_EXTRAS_KEY = "isLive"
