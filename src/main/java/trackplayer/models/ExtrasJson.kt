/*
 * Turns a JS item's extras map into a kotlinx JSON object for TrackItem.
 */
package trackplayer.models

import com.facebook.react.bridge.ReadableMap
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/**
 * The free-form "extras" map of a JS item, as JSON; null when the item has none.
 */
object ExtrasJson {
    /**
     * An extras key that is present but null also gives null.
     */
    fun fromMap(map: ReadableMap): JsonObject? =
        if (map.hasKey("extras")) map.getMap("extras")?.let { toJson(it.toHashMap()) as JsonObject } else null

    /**
     * toHashMap gives maps, lists, booleans and doubles, so a JS 3 becomes 3.0 and later reaches a
     * bundle as the double 3.0; any other value is kept as its text.
     */
    private fun toJson(value: Any?): JsonElement = when (value) {
        null -> JsonNull
        is Map<*, *> -> JsonObject(value.entries.associate { (k, v) -> k.toString() to toJson(v) })
        is List<*> -> JsonArray(value.map { toJson(it) })
        is Boolean -> JsonPrimitive(value)
        is Number -> JsonPrimitive(value)
        else -> JsonPrimitive(value.toString())
    }
}
