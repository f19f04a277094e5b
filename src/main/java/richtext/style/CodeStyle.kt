/*
 * Holds the style of inline code and builds it from a ReadableMap through a StyleParser, with a
 * font size that may stay unset.
 */
package richtext.style

import com.facebook.react.bridge.ReadableMap

data class CodeStyle(
  val fontFamily: String,
  val fontSize: Float, // 0 = undefined
  val color: Int,
  val backgroundColor: Int,
  val borderColor: Int,
) {
  companion object {
    fun parse(
      map: ReadableMap,
      parser: StyleParser,
    ): CodeStyle {
      val fontFamily = parser.string(map, "fontFamily")
      val rawFontSize = parser.number(map, "fontSize").toFloat()
      // A raw size of 14 goes through parser.toFontSize, while 0 or a negative value stays 0f and
      // keeps the unset marker.
      val fontSize = if (rawFontSize > 0) parser.toFontSize(rawFontSize) else 0f
      return CodeStyle(
        fontFamily = fontFamily,
        fontSize = fontSize,
        color = parser.color(map, "color"),
        backgroundColor = parser.color(map, "backgroundColor"),
        borderColor = parser.color(map, "borderColor"),
      )
    }
  }
}
