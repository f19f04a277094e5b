/*
 * Routes hover, key and focus events through TextViewAccessibilityHelper so that it can act before
 * the text view does.
 */
package textaccess

import android.content.Context
import android.graphics.Rect
import android.view.KeyEvent
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatTextView
import app.textaccess.TextViewAccessibilityHelper

/** A text view whose accessibility helper gets its hover, key and focus events first. */
open class SelectableTextView(context: Context) : AppCompatTextView(context) {
  /**
   * Built with this view and used by every override below.
   */
  val accessibilityHelper = TextViewAccessibilityHelper(this)

  override fun dispatchHoverEvent(event: MotionEvent): Boolean =
    accessibilityHelper.dispatchHoverEvent(event) || super.dispatchHoverEvent(event)

  override fun dispatchKeyEvent(event: KeyEvent): Boolean =
    accessibilityHelper.dispatchKeyEvent(event) || super.dispatchKeyEvent(event)

  override fun onFocusChanged(focused: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
    // The view's own focus handling runs first, and the helper is told afterwards.
    super.onFocusChanged(focused, direction, previouslyFocusedRect)
    accessibilityHelper.onFocusChanged(focused, direction, previouslyFocusedRect)
  }
}
