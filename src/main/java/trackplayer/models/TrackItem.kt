/*
 * Converts a queue entry among the JS map, a Media3 MediaItem and back. fromMap reads JS,
 * toMediaItem builds the item and stores its headers in HeaderCache, fromMediaItem rebuilds the
 * entry from the item's uri, metadata and extras bundle, and toMap writes it out for JS. Duration,
 * isLive and the whole extras JSON travel in the metadata extras under fixed keys.
 */
package trackplayer.models

import android.content.Context
import android.net.Uri
import android.os.Bundle
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.ReadableType
import com.facebook.react.bridge.WritableMap
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.double
import kotlinx.serialization.json.jsonObject

/**
 * A queue entry as JS sends and reads it: `url` (a string or `{uri}`), `mediaId`, `title`,
 * `artist`, `albumTitle`, `artworkUrl`, `duration` (seconds), `isLive`, `headers` and `extras`.
 */
data class TrackItem(
    val url: String?,
    val mediaId: String? = null,
    val title: String? = null,
    val artist: String? = null,
    val albumTitle: String? = null,
    val artworkUrl: String? = null,
    val duration: Double? = null,
    val isLive: Boolean? = null,
    val headers: Map<String, String>? = null,
    val extras: JsonObject? = null,
) {
    /**
     * Resource names in url and artworkUrl are resolved first. The headers are kept in
     * [HeaderCache] under the resolved url, so every request for it carries them.
     */
    fun toMediaItem(context: Context): MediaItem {
        val resolvedUrl = url?.let { resolveUrl(context, it) }
        // Stored only when both exist, under the resolved url that fromMediaItem later reads back
        // from the item's uri.
        if (resolvedUrl != null && headers != null) HeaderCache.put(resolvedUrl, headers)
        val extrasBundle = Bundle().apply {
            // Kept in seconds, as given, for fromMediaItem; the metadata duration below is in
            // milliseconds.
            duration?.let { putDouble(DURATION_KEY, it) }
            isLive?.let { putBoolean(IS_LIVE_KEY, it) }
            // The extras go beside the track's own keys, which they do not overwrite, and whole as JSON.
            extras?.let {
                // Removing these keys first stops extras named duration or isLive from overwriting
                // the values above; for example {"mood": "calm"} adds mood beside them.
                BundleUtils.putExtras(this, BundleUtils.jsonToBundle(JsonObject(it - DURATION_KEY - IS_LIVE_KEY)))
                // The exact JSON is kept so that fromMediaItem can restore nested objects and
                // arrays, which the bundle stores as bundles or text.
                putString(EXTRAS_KEY, it.toString())
            }
        }
        // Seconds become milliseconds, truncated, so 12.5 gives 12500; artwork names are resolved
        // the same way as the url.
        val metadata = MediaMetadata.Builder()
            .setTitle(title)
            .setArtist(artist)
            .setAlbumTitle(albumTitle)
            .setArtworkUri(artworkUrl?.let { Uri.parse(resolveUrl(context, it)) })
            .setDurationMs(duration?.let { (it * 1000).toLong() })
            .setIsPlayable(true)
            .setMediaType(MediaMetadata.MEDIA_TYPE_MUSIC)
            .setExtras(extrasBundle)
            .build()
        // mediaId falls back to the resolved url, then to an empty string; isLive true adds a
        // default live configuration.
        return MediaItem.Builder()
            .setMediaId(mediaId ?: resolvedUrl ?: "")
            .setUri(resolvedUrl)
            .setMediaMetadata(metadata)
            .apply { if (isLive == true) setLiveConfiguration(MediaItem.LiveConfiguration.Builder().build()) }
            .build()
    }

    fun toMap(): WritableMap = Arguments.createMap().apply {
        // Unset strings are written as explicit nulls, while unset duration and isLive are left
        // out.
        putString("url", url)
        putString("mediaId", mediaId)
        putString("title", title)
        putString("artist", artist)
        putString("albumTitle", albumTitle)
        putString("artworkUrl", artworkUrl)
        duration?.let { putDouble("duration", it) }
        isLive?.let { putBoolean("isLive", it) }
        headers?.let { putMap("headers", Arguments.makeNativeMap(it)) }
        // plain turns a JSON object into a map, so the cast holds.
        @Suppress("UNCHECKED_CAST")
        extras?.let { putMap("extras", Arguments.makeNativeMap(plain(it) as Map<String, Any?>)) }
    }

    companion object {
        /**
         * These are the same names as the JS keys, which is why they are removed from the extras
         * before the bundle copy.
         */
        private const val DURATION_KEY = "duration"
        private const val IS_LIVE_KEY = "isLive"
        /**
         * Holds the extras JSON text inside the metadata extras bundle.
         */
        private const val EXTRAS_KEY = "trackplayer.extras"

        /** A JSON value as JS reads it: maps, lists, strings, booleans, numbers and null. */
        private fun plain(json: JsonElement): Any? = when (json) {
            is JsonObject -> json.mapValues { plain(it.value) }
            is JsonArray -> json.map(::plain)
            // Placed before the primitive case because JsonNull is one; after it, unquoted true
            // and false stay booleans and every number becomes a Double, so 3 reads as 3.0.
            JsonNull -> null
            is JsonPrimitive -> if (json.isString) json.content else json.booleanOrNull ?: json.double
        }

        fun fromMap(map: ReadableMap): TrackItem {
            // A key that is present with a null value also gives null.
            fun string(key: String) = if (map.hasKey(key)) map.getString(key) else null
            // url may be a string or a map that holds uri; numbers, nulls and other shapes give
            // null.
            val url = when (if (map.hasKey("url")) map.getType("url") else null) {
                ReadableType.String -> map.getString("url")
                ReadableType.Map -> map.getMap("url")?.getString("uri")
                else -> null
            }
            // Header values that are not strings are dropped, so {"X-Id": 5} keeps nothing.
            val headers = if (map.hasKey("headers")) map.getMap("headers")?.toHashMap()
                ?.mapNotNull { (k, v) -> (v as? String)?.let { k to it } }?.toMap() else null
            return TrackItem(
                url = url,
                mediaId = string("mediaId"),
                title = string("title"),
                artist = string("artist"),
                albumTitle = string("albumTitle"),
                artworkUrl = string("artworkUrl"),
                duration = if (map.hasKey("duration") && !map.isNull("duration")) map.getDouble("duration") else null,
                isLive = if (map.hasKey("isLive") && !map.isNull("isLive")) map.getBoolean("isLive") else null,
                headers = headers,
                extras = ExtrasJson.fromMap(map),
            )
        }

        /**
         * Not an exact inverse of toMediaItem: url comes back as the resolved URI, and a missing
         * mediaId returns as that URI.
         */
        fun fromMediaItem(item: MediaItem): TrackItem {
            val metadata = item.mediaMetadata
            // localConfiguration is null for an item built without a uri, which gives a null url
            // and no headers.
            val url = item.localConfiguration?.uri?.toString()
            // Duration and isLive are read only when their keys are present, so a missing value
            // stays null instead of becoming 0 or false.
            return TrackItem(
                url = url,
                mediaId = item.mediaId,
                title = metadata.title?.toString(),
                artist = metadata.artist?.toString(),
                albumTitle = metadata.albumTitle?.toString(),
                artworkUrl = metadata.artworkUri?.toString(),
                duration = metadata.extras?.takeIf { it.containsKey(DURATION_KEY) }?.getDouble(DURATION_KEY),
                isLive = metadata.extras?.takeIf { it.containsKey(IS_LIVE_KEY) }?.getBoolean(IS_LIVE_KEY),
                headers = url?.let { HeaderCache.getHeaders(it) },
                extras = metadata.extras?.getString(EXTRAS_KEY)?.let { Json.parseToJsonElement(it).jsonObject },
            )
        }

        /** A bundled resource name becomes its resource URI; any other string stays as given. */
        fun resolveUrl(context: Context, url: String): String = ResourceUtils.resolveResourceUri(context, url) ?: url
    }
}
