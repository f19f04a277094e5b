package richtext.style

import com.facebook.react.bridge.ReadableMap

/**
 * Represents the style configuration for links
 */
data class LinkStyle(
    val fontFamily: String,
    val color: Int,
    val underline: Boolean,
    val backgroundColor: Int
) {
    companion object Factory {
        /**
         * Creates a LinkStyle from a ReadableMap
         *
         * Fields read:
         * - fontFamily: String
         * - color: Color
         * - underline: Boolean
         * - backgroundColor: Color
         */
        fun fromMap(map: ReadableMap, parser: StyleParser): LinkStyle {
            val fontFamily = parser.string(map, "fontFamily")
            val color = parser.color(map, "color")
            // underline is read straight from the map rather than through the parser, unlike
            // LinkVariantEntry, so whatever parser.boolean does for missing or odd values does not
            // apply here.
            val underline = map.getBoolean("underline")
            val backgroundColor = parser.color(map, "backgroundColor")

            return LinkStyle(fontFamily, color, underline, backgroundColor)
        }
    }
}
