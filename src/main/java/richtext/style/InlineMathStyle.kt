/*
 * Holds the color of inline math, resolved from the ReadableMap key "color" by parser.color.
 */
package richtext.style

import com.facebook.react.bridge.ReadableMap

data class InlineMathStyle(
  val color: Int,
) {
  companion object {
    fun parse(
      map: ReadableMap,
      parser: StyleParser,
    ): InlineMathStyle =
      InlineMathStyle(
        color = parser.color(map, "color"),
      )
  }
}
