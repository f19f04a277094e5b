package richtext.style

import com.facebook.react.bridge.ReadableMap

/**
 * Represents the style configuration for a paragraph of text
 *
 * Fields read:
 * - fontSize: number
 * - fontFamily: string
 * - fontWeight: string (defaults to "normal")
 * - color: valid color
 * - marginTop: number
 * - marginBottom: number
 * - lineHeight: number
 * - textAlign: text alignment
 */
data class ParagraphStyle(
    override val fontSize: Float,
    override val fontFamily: String,
    override val fontWeight: String,
    override val color: Int,
    val marginTop: Float,
    override val marginBottom: Float,
    override val lineHeight: Float,
    val textAlign: TextAlign,
) : TextStyle {
    companion object Factory {
        /**
         * Creates a ParagraphStyle from a ReadableMap
         */
        fun fromMap(map: ReadableMap, parser: StyleParser): ParagraphStyle {
            // lineHeight goes through toFontSize like fontSize, not toDp like the
            // margins. fontWeight falls back to "normal" but fontFamily has no default. textAlign
            // becomes a TextAlign value, unlike MathStyle's plain string.
            return ParagraphStyle(
                fontSize = parser.toFontSize(map.getDouble("fontSize").toFloat()),
                fontFamily = parser.string(map, "fontFamily"),
                fontWeight = parser.string(map, "fontWeight", "normal"),
                color = parser.color(map, "color"),
                marginTop = parser.toDp(map.getDouble("marginTop").toFloat()),
                marginBottom = parser.toDp(map.getDouble("marginBottom").toFloat()),
                lineHeight = parser.toFontSize(map.getDouble("lineHeight").toFloat()),
                textAlign = parser.textAlign(map, "textAlign")
            )
        }
    }
}
