/*
 * Holds the text and background colors of highlighted text, each resolved from a ReadableMap key
 * by parser.color.
 */
package richtext.style

import com.facebook.react.bridge.ReadableMap

data class HighlightStyle(
  val color: Int,
  val backgroundColor: Int,
) {
  companion object {
    fun parse(
      map: ReadableMap,
      parser: StyleParser,
    ): HighlightStyle =
      HighlightStyle(
        color = parser.color(map, "color"),
        backgroundColor = parser.color(map, "backgroundColor"),
      )
  }
}
