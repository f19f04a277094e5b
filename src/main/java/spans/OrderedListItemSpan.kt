/*
 * Draws "n." as the marker in place of the bullet.
 */
package spans

import android.graphics.Canvas
import android.graphics.Paint

/** An ordered list item: its number, right-aligned in the margin. */
class OrderedListItemSpan(depth: Int, indent: Int, step: Int, val itemNumber: Int) : ListItemSpan(depth, indent, step) {
  override fun drawMarker(c: Canvas, p: Paint, x: Int, dir: Int, top: Int, baseline: Int, bottom: Int) {
    val label = "$itemNumber."
    val width = p.measureText(label)
    val gap = step / 4f
    // Example: a step of 64 and a label 20 wide give left = x + 28, ending 16 px before the text;
    // in right-to-left text the label starts 16 px in from the margin's outer edge.
    val left = if (dir > 0) x + step - gap - width else x - step + gap
    c.drawText(label, left, baseline.toFloat(), p)
  }
}
