/*
 * Draws a task item's checkbox in place of ListItemSpan's bullet, in the checked or unchecked
 * colour. ListItemSpan calls drawMarker only on the item's first line, with the paint already set
 * to FILL. Example: with a step of 48 and indent 96, depth is 96 / 48 - 1 = 1.
 */
package span

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import spans.ListItemSpan
import style.TaskCheckedStyle
import style.TaskUncheckedStyle
import style.TextStyleCache

/**
 * A task list item: a checkbox in its leading margin, filled and ticked when checked. indent is the
 * item's whole margin, so its depth is indent in margin steps, less one.
 */
class TaskListSpan(
  private val checkedStyle: TaskCheckedStyle,
  private val uncheckedStyle: TaskUncheckedStyle,
  indent: Int,
  context: Context,
  styleCache: TextStyleCache,
  val taskIndex: Int,
  val isChecked: Boolean,
) : ListItemSpan(indent / ListItemSpan.step(context) - 1, indent, ListItemSpan.step(context)) {
  override fun drawMarker(c: Canvas, p: Paint, x: Int, dir: Int, top: Int, baseline: Int, bottom: Int) {
    val oldColor = p.color
    val oldStroke = p.strokeWidth
    // The box is 80% of the text size, so 50 px text gives a 40 px box with a 5 px stroke.
    val size = p.textSize * 0.8f
    // The box is centred in one margin step; in right-to-left text x is the margin's right edge,
    // so the box sits to the left of x.
    val left = if (dir > 0) x + (step - size) / 2f else x - (step + size) / 2f
    val boxTop = baseline - size
    val color = if (isChecked) checkedStyle.checkedColor else uncheckedStyle.color
    // A colour of 0 keeps the paint's own colour.
    if (color != 0) p.color = color
    p.strokeWidth = size / 8f
    if (isChecked) {
      // Filled, because drawLeadingMargin set FILL before it called this.
      c.drawRect(left, boxTop, left + size, baseline.toFloat(), p)
      p.color = Color.WHITE
      // STROKE makes the tick a line rather than a filled shape; drawLeadingMargin puts the style
      // back afterwards.
      p.style = Paint.Style.STROKE
      val tick = Path().apply {
        moveTo(left + size * 0.2f, boxTop + size * 0.5f)
        lineTo(left + size * 0.42f, boxTop + size * 0.72f)
        lineTo(left + size * 0.8f, boxTop + size * 0.28f)
      }
      c.drawPath(tick, p)
    } else {
      p.style = Paint.Style.STROKE
      c.drawRect(left, boxTop, left + size, baseline.toFloat(), p)
    }
    // Colour and stroke width go back, so the text drawn next is unchanged.
    p.color = oldColor
    p.strokeWidth = oldStroke
  }
}
