package richtext.style

import com.facebook.react.bridge.ReadableMap

/**
 * Represents the style configuration for mathematical expressions in the text
 */
data class MathStyle(
    val fontSize: Float,
    val color: Int,
    val backgroundColor: Int,
    val padding: Float,
    val marginTop: Float,
    val marginBottom: Float,
    val textAlign: String,
) {
    companion object Factory {
        /**
         * Creates a MathStyle from a ReadableMap
         *
         * Fields read:
         * - fontSize: Number
         * - color: Color
         * - backgroundColor: Color
         * - padding: Number
         * - marginTop: Number
         * - marginBottom: Number
         * - textAlign: String (defaults to "center")
         */
        fun fromMap(map: ReadableMap, parser: StyleParser): MathStyle {
            // Numbers arrive as Double and are narrowed to Float first. fontSize goes through
            // parseSize and the spacing fields through parseDimension, so the two kinds may be
            // converted differently. textAlign stays a raw string that defaults to "center".
            return MathStyle(
                fontSize = parser.parseSize(map.getDouble("fontSize").toFloat()),
                color = parser.parseColor(map, "color"),
                backgroundColor = parser.parseColor(map, "backgroundColor"),
                padding = parser.parseDimension(map.getDouble("padding").toFloat()),
                marginTop = parser.parseDimension(map.getDouble("marginTop").toFloat()),
                marginBottom = parser.parseDimension(map.getDouble("marginBottom").toFloat()),
                textAlign = parser.parseString(map, "textAlign", "center"),
            )
        }
    }
}
