/*
 * Holds the size, colour, family and weight that paint setup for a block starts from.
 */
package style

import richtext.style.TextStyle

/**
 * The text look of the block that a span lies in (paragraph, heading, code block), which inline
 * spans build on.
 */
data class BlockStyle(
  val textSize: Float,
  val color: Int,
  val fontFamily: String = "",
  val fontWeight: String = "normal",
) {
  companion object {
    /**
     * Margins and line height are dropped; only font and colour carry over.
     */
    fun of(style: TextStyle) = BlockStyle(style.fontSize, style.color, style.fontFamily, style.fontWeight)
  }
}
