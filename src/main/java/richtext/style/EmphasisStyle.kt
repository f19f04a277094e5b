/*
 * Holds an emphasis style read from a ReadableMap: a font family and a font style as strings, plus
 * a color that may be absent.
 */
package richtext.style

import com.facebook.react.bridge.ReadableMap

data class EmphasisStyle(
  val fontFamily: String,
  val fontStyle: String,
  val color: Int?, // null = undefined
) {
  companion object {
    fun parse(
      map: ReadableMap,
      parser: StyleParser,
    ): EmphasisStyle {
      val fontFamily = parser.string(map, "fontFamily")
      val fontStyle = parser.string(map, "fontStyle")
      // Uses optionalColor rather than color, which is why the field is nullable.
      val color = parser.optionalColor(map, "color")
      return EmphasisStyle(fontFamily = fontFamily, fontStyle = fontStyle, color = color)
    }
  }
}
