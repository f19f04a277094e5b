package richtext.style

import com.facebook.react.bridge.ReadableMap

/**
 * Represents the style configuration for strikethrough text
 */
data class StrikethroughStyle(
    val color: Int,
) {
    companion object Factory {
        /**
         * Creates a StrikethroughStyle from a ReadableMap
         *
         * Fields read:
         * - color: Color
         */
        fun fromMap(map: ReadableMap, parser: StyleParser): StrikethroughStyle {
            // Only the line color can be set, and it uses parser.color, not optionalColor, so
            // it cannot be null.
            return StrikethroughStyle(
                color = parser.color(map, "color")
            )
        }
    }
}
