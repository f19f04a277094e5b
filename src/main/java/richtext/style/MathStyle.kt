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
            // toFontSize and the spacing fields through toDp, so the two kinds may be
            // converted differently. textAlign stays a raw string that defaults to "center".
            return MathStyle(
                fontSize = parser.toFontSize(map.getDouble("fontSize").toFloat()),
                color = parser.color(map, "color"),
                backgroundColor = parser.color(map, "backgroundColor"),
                padding = parser.toDp(map.getDouble("padding").toFloat()),
                marginTop = parser.toDp(map.getDouble("marginTop").toFloat()),
                marginBottom = parser.toDp(map.getDouble("marginBottom").toFloat()),
                textAlign = parser.string(map, "textAlign", "center"),
            )
        }
    }
}
