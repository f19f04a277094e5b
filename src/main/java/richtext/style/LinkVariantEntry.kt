package richtext.style

import com.facebook.react.bridge.ReadableMap

/**
 * Represents a style variant for links that match a pattern
 *
 * @property pattern Pattern the link is matched against
 * @property color Text color for links matching this pattern
 * @property underline Whether links matching this pattern should be underlined
 * @property backgroundColor Background color for links matching this pattern
 */
data class LinkVariantEntry(
    val pattern: String,
    val color: Int,
    val underline: Boolean,
    val backgroundColor: Int
) {
    companion object Factory {
        /**
         * Creates a LinkVariantEntry from a ReadableMap
         *
         * Fields read:
         * - pattern: String (empty when missing)
         * - color: Color
         * - underline: Boolean
         * - backgroundColor: Color
         */
        fun fromMap(map: ReadableMap, parser: StyleParser): LinkVariantEntry {
            // getString can return null; the elvis turns that into an empty string, so building an
            // entry never fails on this key.
            val pattern = map.getString("pattern") ?: ""

            val color = parser.color(map, "color")
            // Here underline goes through the parser, while LinkStyle reads it directly from the
            // map.
            val underline = parser.boolean(map, "underline")
            val backgroundColor = parser.color(map, "backgroundColor")

            return LinkVariantEntry(pattern, color, underline, backgroundColor)
        }
    }
}
