/*
 * Trims whitespace from both ends of a range by index, but keeps an all-whitespace range whole;
 * for example, two spaces over [0, 2) stay [0, 2).
 */
package app.textaccess

/** The part of [start, end) that shows on screen: without its leading and trailing whitespace. */
object VisibleRange {
  fun visibleStart(text: String, start: Int, end: Int): Int {
    var i = start
    while (i < end && text[i].isWhitespace()) i++
    return if (i == end) start else i
  }

  fun visibleEnd(text: String, start: Int, end: Int): Int {
    var i = end
    while (i > start && text[i - 1].isWhitespace()) i--
    return if (i == start) end else i
  }
}
