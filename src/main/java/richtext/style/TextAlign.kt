/*
 * Maps markdownStyle textAlign text onto Android layout alignments.
 */
package richtext.style

import android.text.Layout

/**
 * A block's horizontal alignment; AUTO follows the text direction.
 */
enum class TextAlign(val alignment: Layout.Alignment) {
  AUTO(Layout.Alignment.ALIGN_NORMAL),
  LEFT(Layout.Alignment.ALIGN_NORMAL),
  CENTER(Layout.Alignment.ALIGN_CENTER),
  /**
   * ALIGN_OPPOSITE is the far edge for the text direction, which is the right in left-to-right
   * text.
   */
  RIGHT(Layout.Alignment.ALIGN_OPPOSITE),
  JUSTIFY(Layout.Alignment.ALIGN_NORMAL);

  companion object {
    /**
     * Matched on the enum name in any case, so "Center" works.
     */
    fun from(value: String?): TextAlign = entries.firstOrNull { it.name.equals(value, ignoreCase = true) } ?: AUTO
  }
}
