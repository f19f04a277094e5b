/*
 * Sets a TextPaint's typeface and colour for block and strong-text spans: applyBlockStyle picks
 * family, boldness and italic, and applyStyle then adds the colour and an exact weight.
 */
package render

import android.content.Context
import android.graphics.Typeface
import android.os.Build
import android.text.TextPaint
import style.BlockStyle
import style.TextStyleCache

/** Paint settings shared by the block and strong-text spans. */
object PaintStyler {
  /** The block's font family and weight, keeping the paint's italic. */
  @JvmStatic
  fun applyBlockStyle(tp: TextPaint, blockStyle: BlockStyle, context: Context) {
    // Only the italic bit of the current typeface is kept; a null typeface counts as normal.
    val italic = (tp.typeface?.style ?: Typeface.NORMAL) and Typeface.ITALIC
    // "bold", or a number of 600 or more, is bold, so "500" stays normal; text that is not a
    // number counts as 0.
    val bold = if (blockStyle.fontWeight == "bold" || (blockStyle.fontWeight.toIntOrNull() ?: 0) >= 600) Typeface.BOLD else Typeface.NORMAL
    tp.typeface =
      if (blockStyle.fontFamily.isNotEmpty()) TextStyleCache.createTypeface(blockStyle.fontFamily, bold or italic)
      else TextStyleCache.createDefaultTypeface(bold or italic)
  }

  /** The colour and, where the platform has numeric weights, the first feature as weight. */
  @JvmStatic
  fun applyStyle(tp: TextPaint, color: Int, fontFeatures: IntArray) {
    tp.color = color
    // With no features the colour is still set and the typeface is left as it is.
    val weight = fontFeatures.firstOrNull() ?: return
    // Below API 28 only the colour changes; the weighted create keeps the current italic flag.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) tp.typeface = Typeface.create(tp.typeface, weight, tp.typeface?.isItalic == true)
  }
}
