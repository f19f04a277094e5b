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
    override val marginTop: Float,
    override val marginBottom: Float,
    override val lineHeight: Float,
    val textAlign: TextAlign,
) : TextStyle {
    companion object Factory {
        /**
         * Creates a ParagraphStyle from a ReadableMap
         */
        fun fromMap(map: ReadableMap, parser: StyleParser): ParagraphStyle {
            // lineHeight goes through parseSize like fontSize, not parseDimension like the
            // margins. fontWeight falls back to "normal" but fontFamily has no default. textAlign
            // becomes a TextAlign value, unlike MathStyle's plain string.
            return ParagraphStyle(
                fontSize = parser.parseSize(map.getDouble("fontSize").toFloat()),
                fontFamily = parser.parseRequiredString(map, "fontFamily"),
                fontWeight = parser.parseString(map, "fontWeight", "normal"),
                color = parser.parseColor(map, "color"),
                marginTop = parser.parseDimension(map.getDouble("marginTop").toFloat()),
                marginBottom = parser.parseDimension(map.getDouble("marginBottom").toFloat()),
                lineHeight = parser.parseSize(map.getDouble("lineHeight").toFloat()),
                textAlign = parser.parseTextAlign(map, "textAlign")
            )
        }
    }
}
