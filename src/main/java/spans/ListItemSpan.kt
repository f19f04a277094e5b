/*
 * Reserves one margin step per list level and draws the marker; subclasses change the marker by
 * overriding drawMarker.
 */
package spans

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.text.Layout
import android.text.Spanned
import android.text.style.LeadingMarginSpan

/**
 * A list item at the given depth (0 at the top), over the item with its nested lists. Each level
 * adds one margin step, so indent, the item's whole margin, grows with depth. The marker is drawn
 * on the item's first line only.
 */
open class ListItemSpan(
  val depth: Int,
  private val indent: Int,
  protected val step: Int,
) : LeadingMarginSpan {
  fun getIndent() = indent

  /**
   * One step, not indent: the spans of the enclosing items also cover this line, and their margins
   * add up.
   */
  override fun getLeadingMargin(first: Boolean) = step

  override fun drawLeadingMargin(
    c: Canvas, p: Paint, x: Int, dir: Int, top: Int, baseline: Int, bottom: Int,
    text: CharSequence, start: Int, end: Int, first: Boolean, layout: Layout?,
  ) {
    // first holds on every paragraph's first line, nested items' included; the start check limits
    // the marker to this item's own first line.
    if (!first || (text as? Spanned)?.getSpanStart(this) != start) return
    val oldStyle = p.style
    p.style = Paint.Style.FILL
    drawMarker(c, p, x, dir, top, baseline, bottom)
    p.style = oldStyle
  }

  protected open fun drawMarker(c: Canvas, p: Paint, x: Int, dir: Int, top: Int, baseline: Int, bottom: Int) {
    val radius = p.textSize / 6f
    // Example: 48 px text gives a radius of 8, centred half a step in and 16 px above the
    // baseline.
    c.drawCircle(x + dir * step / 2f, baseline - p.textSize / 3f, radius, p)
  }

  companion object {
    /** One level's margin: 24 dp. */
    @JvmStatic
    fun step(context: Context) = (24 * context.resources.displayMetrics.density).toInt()
  }
}
