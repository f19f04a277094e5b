/*
 * Holds an image's height, corner radius and top and bottom margins, all read from a ReadableMap
 * through a StyleParser.
 */
package richtext.style

import com.facebook.react.bridge.ReadableMap

data class ImageStyle(
  val height: Float,
  val borderRadius: Float,
  val marginTop: Float,
  val marginBottom: Float,
) {
  companion object {
    fun parse(
      map: ReadableMap,
      parser: StyleParser,
    ): ImageStyle {
      // All four values are read with getDouble and passed through parser.toDp, so they end up in
      // the same unit.
      val height = parser.toDp(map.getDouble("height").toFloat())
      val borderRadius = parser.toDp(map.getDouble("borderRadius").toFloat())
      val marginTop = parser.toDp(map.getDouble("marginTop").toFloat())
      val marginBottom = parser.toDp(map.getDouble("marginBottom").toFloat())
      return ImageStyle(
        height = height,
        borderRadius = borderRadius,
        marginTop = marginTop,
        marginBottom = marginBottom,
      )
    }
  }
}
