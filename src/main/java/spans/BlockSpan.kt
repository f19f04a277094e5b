/*
 * Draws a quote's bar at the start of every line and reserves the bar plus the gap as margin.
 */
package spans

import android.graphics.Canvas
import android.graphics.Paint
import android.text.Layout
import android.text.style.LeadingMarginSpan

/** A block quote at the given nesting depth (0 at the top): a bar in its leading margin. */
class BlockSpan(
  val depth: Int,
  private val color: Int,
  private val barWidth: Int,
  private val gap: Int,
) : LeadingMarginSpan {
  /**
   * Every line gets the same margin, so wrapped lines stay indented.
   */
  override fun getLeadingMargin(first: Boolean) = barWidth + gap

  override fun drawLeadingMargin(
    c: Canvas, p: Paint, x: Int, dir: Int, top: Int, baseline: Int, bottom: Int,
    text: CharSequence, start: Int, end: Int, first: Boolean, layout: Layout?,
  ) {
    val oldColor = p.color
    val oldStyle = p.style
    p.color = color
    p.style = Paint.Style.FILL
    // dir is -1 in right-to-left text, so there the bar extends to the left of x.
    c.drawRect(x.toFloat(), top.toFloat(), (x + dir * barWidth).toFloat(), bottom.toFloat(), p)
    // Colour and style are restored so the text drawn next is unaffected.
    p.color = oldColor
    p.style = oldStyle
  }
}
