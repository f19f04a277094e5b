/*
 * Holds a code block's style and builds it from a React Native ReadableMap through a StyleParser.
 * Font size and line height go through parser.toFontSize. Margins, border radius, border width and
 * padding go through parser.toDp. The three colors go through parser.color. The text fields
 * override TextStyle, but marginTop and the box fields do not, so code that only sees a TextStyle
 * cannot reach them.
 */
package richtext.style

import com.facebook.react.bridge.ReadableMap

data class CodeBlockStyle(
  override val fontSize: Float,
  override val fontFamily: String,
  override val fontWeight: String,
  override val color: Int,
  val marginTop: Float,
  override val marginBottom: Float,
  override val lineHeight: Float,
  val backgroundColor: Int,
  val borderColor: Int,
  val borderRadius: Float,
  val borderWidth: Float,
  val padding: Float,
) : TextStyle {
  companion object {
    fun parse(
      map: ReadableMap,
      parser: StyleParser,
    ): CodeBlockStyle {
      // Numeric keys are read with getDouble and narrowed to Float before conversion, so this
      // method supplies no default for a missing number.
      val fontSize = parser.toFontSize(map.getDouble("fontSize").toFloat())
      val fontFamily = parser.string(map, "fontFamily")
      // Only fontWeight passes "normal" as a third argument to parser.string; fontFamily passes
      // none.
      val fontWeight = parser.string(map, "fontWeight", "normal")
      val color = parser.color(map, "color")
      val marginTop = parser.toDp(map.getDouble("marginTop").toFloat())
      val marginBottom = parser.toDp(map.getDouble("marginBottom").toFloat())
      val lineHeight = parser.toFontSize(map.getDouble("lineHeight").toFloat())
      val backgroundColor = parser.color(map, "backgroundColor")
      val borderColor = parser.color(map, "borderColor")
      val borderRadius = parser.toDp(map.getDouble("borderRadius").toFloat())
      val borderWidth = parser.toDp(map.getDouble("borderWidth").toFloat())
      val padding = parser.toDp(map.getDouble("padding").toFloat())
      return CodeBlockStyle(
        fontSize = fontSize,
        fontFamily = fontFamily,
        fontWeight = fontWeight,
        color = color,
        marginTop = marginTop,
        marginBottom = marginBottom,
        lineHeight = lineHeight,
        backgroundColor = backgroundColor,
        borderColor = borderColor,
        borderRadius = borderRadius,
        borderWidth = borderWidth,
        padding = padding,
      )
    }
  }
}
