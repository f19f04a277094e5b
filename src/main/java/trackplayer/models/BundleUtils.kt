/*
 * Turns JSON extras into Bundle entries that can travel in media metadata; TrackItem uses it for a
 * track's extras.
 */
package trackplayer.models

import android.os.Bundle
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.longOrNull

object BundleUtils {
    /** Copies every entry of [extras] into [target]. */
    fun putExtras(target: Bundle, extras: Bundle) = target.putAll(extras)

    /** Strings, booleans and numbers keep their type, objects become bundles, arrays their JSON text. */
    fun jsonToBundle(json: JsonObject): Bundle = Bundle().apply {
        // Each JSON key becomes a bundle key of the same name.
        json.forEach { (key, value) ->
            when (value) {
                is JsonObject -> putBundle(key, jsonToBundle(value))
                is JsonArray -> putString(key, value.toString())
                JsonNull -> putString(key, null)
                is JsonPrimitive -> when {
                    // Checked first, so a quoted "true" or "5" stays a string.
                    value.isString -> putString(key, value.content)
                    value.booleanOrNull != null -> putBoolean(key, value.booleanOrNull!!)
                    // Whole numbers become longs; "1.0" fails longOrNull and ends up as a double.
                    value.longOrNull != null -> putLong(key, value.longOrNull!!)
                    else -> putDouble(key, value.content.toDouble())
                }
            }
        }
    }
}
