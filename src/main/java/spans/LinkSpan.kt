/*
 * Makes text a link whose look comes from LinkStyle or a matching variant, and whose presses go to
 * TouchInterceptHelper.
 */
package spans

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import app.spoiler.TouchInterceptHelper
import richtext.style.LinkStyle
import richtext.style.LinkVariantEntry

/**
 * A link: a press sends LinkPressEvent, a long press LinkLongPressEvent. The press that ends a long
 * press sends nothing more. The first variant whose pattern starts the url gives its look.
 */
class LinkSpan(
  val url: String,
  style: LinkStyle,
  variants: List<LinkVariantEntry> = emptyList(),
) : ClickableSpan() {
  /**
   * A variant with an empty pattern is skipped, because every url starts with the empty string;
   * when several match, list order decides.
   */
  private val variant = variants.firstOrNull { it.pattern.isNotEmpty() && url.startsWith(it.pattern) }
  private val color = variant?.color ?: style.color
  private val underline = variant?.underline ?: style.underline
  /**
   * All three values are chosen once, at construction.
   */
  private val backgroundColor = variant?.backgroundColor ?: style.backgroundColor

  override fun onClick(widget: View) {
    TouchInterceptHelper.sendLinkPress(widget, url)
  }

  fun onLongClick(widget: View): Boolean {
    TouchInterceptHelper.sendLinkLongPress(widget, url)
    // Returning true marks the long press as handled.
    return true
  }

  override fun updateDrawState(ds: TextPaint) {
    // A colour or background of 0 leaves the paint's value; underline is always applied, whether
    // on or off.
    if (color != 0) ds.color = color
    ds.isUnderlineText = underline
    if (backgroundColor != 0) ds.bgColor = backgroundColor
  }
}
