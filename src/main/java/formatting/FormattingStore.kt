/*
 * Holds the ranges and links that TextSegmenter builds. Each lookup scans its list in order, and a
 * style with no entry counts as absent everywhere.
 */
package formatting

import model.FormattingStyle

/**
 * Where each style lies in the raw markdown, delimiters included, and the links there. A range
 * [start, end) has a style when one of its ranges covers it; an offset has it strictly inside one.
 */
class FormattingStore(
  private val ranges: Map<FormattingStyle, List<IntRange>> = emptyMap(),
  val links: List<LinkRange> = emptyList(),
) {
  /** A link: its text and url, and its place in the markdown. */
  data class LinkRange(val text: String, val url: String, val start: Int, val end: Int)

  /**
   * IntRange is inclusive, so last + 1 is the exclusive end: a range 2..7 covers start 2 with end
   * 8, but not end 9.
   */
  fun hasStyleInRange(style: FormattingStyle, start: Int, end: Int): Boolean =
    ranges[style].orEmpty().any { it.first <= start && end <= it.last + 1 }

  /**
   * The first offset is excluded: with 2..7, offsets 3 to 7 have the style and 2 does not.
   */
  fun hasStyleAt(style: FormattingStyle, offset: Int): Boolean =
    ranges[style].orEmpty().any { it.first < offset && offset <= it.last }

  /**
   * Both ends are excluded: a link from 5 to 12 matches offsets 6 to 11, and the first match in
   * the list wins.
   */
  fun linkAt(offset: Int): LinkRange? = links.firstOrNull { it.start < offset && offset < it.end }
}
