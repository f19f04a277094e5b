/*
 * Holds a heading's style and builds it from a ReadableMap through a StyleParser. It follows the
 * same steps as the code block style, but has text alignment in place of box fields. Sizes pass
 * through parser.toFontSize or parser.toDp, and the color passes through parser.color.
 */
package richtext.style

import com.facebook.react.bridge.ReadableMap

data class HeadingStyle(
  override val fontSize: Float,
  override val fontFamily: String,
  override val fontWeight: String,
  override val color: Int,
  val marginTop: Float,
  override val marginBottom: Float,
  override val lineHeight: Float,
  val textAlign: TextAlign,
) : TextStyle {
  companion object {
    fun parse(
      map: ReadableMap,
      parser: StyleParser,
    ): HeadingStyle {
      val fontSize = parser.toFontSize(map.getDouble("fontSize").toFloat())
      val fontFamily = parser.string(map, "fontFamily")
      val fontWeight = parser.string(map, "fontWeight", "normal")
      val color = parser.color(map, "color")
      val marginTop = parser.toDp(map.getDouble("marginTop").toFloat())
      val marginBottom = parser.toDp(map.getDouble("marginBottom").toFloat())
      val lineHeight = parser.toFontSize(map.getDouble("lineHeight").toFloat())
      // parser.textAlign resolves alignment into the TextAlign type, so it is not kept as a string
      // like fontWeight.
      val textAlign = parser.textAlign(map, "textAlign")
      return HeadingStyle(
        fontSize = fontSize,
        fontFamily = fontFamily,
        fontWeight = fontWeight,
        color = color,
        marginTop = marginTop,
        marginBottom = marginBottom,
        lineHeight = lineHeight,
        textAlign = textAlign,
      )
    }
  }
}
