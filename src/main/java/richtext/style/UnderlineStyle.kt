/*
 * Holds the underline color, resolved from the ReadableMap key "color" by parser.color.
 */
package richtext.style

import com.facebook.react.bridge.ReadableMap

data class UnderlineStyle(
  val color: Int,
) {
  companion object {
    fun parse(
      map: ReadableMap,
      parser: StyleParser,
    ): UnderlineStyle =
      UnderlineStyle(
        color = parser.color(map, "color"),
      )
  }
}
