package richtext.style

import com.facebook.react.bridge.ReadableMap

/**
 * Represents the style configuration for strong text elements
 */
data class StrongStyle(
    val fontFamily: String,
    val fontWeight: String,
    val color: Int?
) {
    companion object Factory {
        /**
         * Creates a StrongStyle from a ReadableMap
         *
         * Fields read:
         * - fontFamily: String
         * - fontWeight: String
         * - color: Color (optional)
         */
        fun fromMap(map: ReadableMap, parser: StyleParser): StrongStyle {
            // Color is nullable here, unlike the other styles. Both font fields are required
            // strings, with no default weight as ParagraphStyle has.
            return StrongStyle(
                fontFamily = parser.string(map, "fontFamily"),
                fontWeight = parser.string(map, "fontWeight"),
                color = parser.optionalColor(map, "color")
            )
        }
    }
}
