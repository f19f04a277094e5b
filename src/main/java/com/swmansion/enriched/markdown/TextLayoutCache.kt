/*
 * Keeps one entry per view id in a map that several threads may read and write at once. Each
 * update replaces any earlier entry for that id and stores a copy of the paint, so later changes
 * to the caller's paint leave the stored entry unchanged.
 */
package com.swmansion.enriched.markdown

import android.text.TextPaint
import java.util.concurrent.ConcurrentHashMap

/** The text and paint that each markdown text view (by id) last showed. */
object TextLayoutCache {
  class Entry(val text: CharSequence, val paint: TextPaint)

  private val entries = ConcurrentHashMap<Int, Entry>()

  fun update(id: Int, text: CharSequence, paint: TextPaint) {
    entries[id] = Entry(text, TextPaint(paint))
  }

  fun get(id: Int): Entry? = entries[id]

  fun remove(id: Int) {
    entries.remove(id)
  }
}
