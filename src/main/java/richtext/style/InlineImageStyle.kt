/*
 * Holds one size for inline images, read as a double from the ReadableMap key "size" and passed
 * through parser.toDp.
 */
package richtext.style

import com.facebook.react.bridge.ReadableMap

data class InlineImageStyle(
  val size: Float,
) {
  companion object {
    fun parse(
      map: ReadableMap,
      parser: StyleParser,
    ): InlineImageStyle {
      val size = parser.toDp(map.getDouble("size").toFloat())
      return InlineImageStyle(size = size)
    }
  }
}
