/*
 * Works out the inline-code, highlight and strong-text settings once per StyleConfig for spans to
 * read while painting, and caches typefaces across all instances.
 */
package style

import android.graphics.Typeface

/**
 * The inline styles resolved once from a StyleConfig: inline code (colour, size, font family),
 * highlight (colours) and strong text (font, weight, colour). Typefaces are made once per family and
 * style.
 */
class TextStyleCache(config: StyleConfig) {
  /** Inline code. A size of 0 keeps the block's. */
  val color = config.code.color
  val textSize = config.code.fontSize
  val typefaceFamily = config.code.fontFamily

  /** Highlight. */
  val backgroundColor = config.highlight.backgroundColor
  private val highlightColor = config.highlight.color

  /** Strong text: its family, its weight, and the numeric weight. */
  val fontFamily = config.strong.fontFamily
  val fontWeight = config.strong.fontWeight
  private val strongColor = config.strong.color
  /**
   * A single weight for PaintStyler.applyStyle: "normal" is 400, "bold" is 700, and a number is
   * taken as given, so "600" is 600.
   */
  val fontFeatures = intArrayOf(weightOf(config.strong.fontWeight))

  /** The highlight's text colour, or the block's when none is set. */
  fun getColorFor(blockColor: Int) = if (highlightColor != 0) highlightColor else blockColor

  /** Strong text's colour, or the block's when none is set. */
  fun getStrongColorFor(blockColor: Int) = strongColor ?: blockColor

  companion object {
    /**
     * Lives in the companion, so every instance and thread shares it; the synchronized block
     * guards it.
     */
    private val typefaces = HashMap<String, Typeface>()

    private fun weightOf(weight: String) = when (weight) {
      "normal" -> 400
      "bold" -> 700
      else -> weight.toIntOrNull() ?: 700
    }

    /**
     * The key is family plus style bits, for example monospace:1 for bold, so each typeface is
     * created once and then reused.
     */
    fun createTypeface(family: String, style: Int): Typeface =
      synchronized(typefaces) { typefaces.getOrPut("$family:$style") { Typeface.create(family, style) } }

    /**
     * Not added to the map.
     */
    fun createDefaultTypeface(style: Int): Typeface = Typeface.defaultFromStyle(style)
  }
}
