/*
 * A text watcher records the inserted range in onTextChanged; afterTextChanged then runs onEdited.
 * onEdited re-segments the markdown into a fresh FormattingStore before sending any event, so
 * handlers that read styles or links see the current text. Edits and selection changes both end in
 * updateIndicator, which compares the word before the caret with the indicator and text it last
 * reported. The ready flag stays false while the superclass constructor runs, so selection
 * callbacks from that phase return before touching fields that are not yet set.
 */
package com.swmansion.enriched.markdown.input

import android.content.Context
import android.graphics.Rect
import android.text.Editable
import android.text.TextWatcher
import androidx.appcompat.widget.AppCompatEditText
import app.input.bridge.HeightUpdater
import app.input.bridge.InputEventEmitter
import com.facebook.react.uimanager.StateWrapper
import com.swmansion.enriched.markdown.ParserConfig
import formatting.FormattingStore
import formatting.TextSegmenter
import model.FormattingStyle

/**
 * An editable text whose text is raw markdown. Each edit refreshes where the styles lie, reports
 * the markdown, the plain text and the edited range, and re-measures; each selection change
 * reports the selection with its styles, the style state, the caret and the link under it. A word
 * that starts with an indicator ("@", "#") is reported as it starts, grows and ends. Nothing is
 * sent while emitting is blocked.
 */
class EnrichedTextInputView(context: Context) : AppCompatEditText(context) {
  /**
   * Set by the manager's updateState.
   */
  var stateWrapper: StateWrapper? = null
  var blockEmitting = false
  var parserConfig = ParserConfig()
  /**
   * Checked in order, and the first prefix that matches wins.
   */
  var indicators = listOf("@", "#")
  val pendingStyles = LinkedHashSet<FormattingStyle>()
  val pendingStyleRemovals = LinkedHashSet<FormattingStyle>()
  var formattingStore = FormattingStore()
    private set

  private val emitter = InputEventEmitter(this)
  val heightUpdater = HeightUpdater(this)
  private var ready = false
  private var editStart = 0
  private var editEnd = 0
  private var indicator: String? = null
  private var indicatorText: String? = null
  private var link: FormattingStore.LinkRange? = null

  init {
    addTextChangedListener(object : TextWatcher {
      override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

      override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // This is the range of the newly inserted text: typing one character at offset 3 gives 3
        // to 4, and a pure deletion gives an empty range at start.
        editStart = start
        editEnd = start + count
      }

      override fun afterTextChanged(s: Editable?) = onEdited()
    })
    // Set only after the listener is attached, so selection callbacks from construction are
    // ignored.
    ready = true
  }

  private fun onEdited() {
    formattingStore = TextSegmenter.instance.segment(text?.toString() ?: "", parserConfig).store
    emitter.emitTextInput()
    emitter.emitTextChange()
    emitter.emitRangeEvent(editStart, editEnd)
    updateIndicator()
    heightUpdater.recalculateHeight()
  }

  override fun onSelectionChanged(selStart: Int, selEnd: Int) {
    super.onSelectionChanged(selStart, selEnd)
    // A negative start means there is no selection, so nothing is reported.
    if (!ready || selStart < 0) return
    val markdown = text?.toString() ?: ""
    val start = minOf(selStart, selEnd)
    val end = maxOf(selStart, selEnd)
    // With start 0 the search begins at -1 and finds nothing, so lineStart is 0. For "ab\ncd" with
    // start 4, the newline at 2 gives lineStart 3, and with no newline after end, lineEnd is 5, so
    // the item text is "cd".
    val lineStart = markdown.lastIndexOf('\n', start - 1) + 1
    val lineEnd = markdown.indexOf('\n', end).let { if (it < 0) markdown.length else it }
    emitter.emitSelectionStyles(markdown.substring(lineStart, lineEnd), markdown.substring(start, end), start, end)
    emitter.emitStyleState()
    emitter.emitCursorRect()
    // The caret box is sent only for a non-empty selection.
    if (end > start) emitter.emitCaretRect(end)
    emitter.emitTextAtOffset(start)
    val current = formattingStore.linkAt(start)
    // LinkRange compares by value, so staying inside one link reports it once. Leaving the link
    // sets link to null, so coming back reports it again.
    if (current != null && current != link) emitter.emitLinkEvent(current.text, current.url, current.start, current.end)
    link = current
    updateIndicator()
  }

  /** The indicator word before the caret: reported when it starts, as its text changes, and when it ends. */
  private fun updateIndicator() {
    val markdown = text?.toString() ?: ""
    // selectionStart can be -1 when there is no selection, so it is clamped into the text.
    val caret = selectionStart.coerceIn(0, markdown.length)
    // The word runs from just after the last whitespace before the caret, or from 0 when there is
    // none. For "hi @jo" with the caret at 6, wordStart is 3, the word is "@jo", found is "@", and
    // foundText is "jo".
    val wordStart = markdown.substring(0, caret).indexOfLast { it.isWhitespace() } + 1
    val word = markdown.substring(wordStart, caret)
    val found = indicators.firstOrNull { word.startsWith(it) }
    val previous = indicator
    // The end is sent before the start, so moving from an "@" word straight into a "#" word
    // reports the "@" end and then the "#" start.
    if (previous != null && previous != found) emitter.emitIndicatorEnd(previous)
    if (found != null && previous != found) emitter.emitIndicatorStart(found)
    val foundText = found?.let { word.substring(it.length) }
    // foundText is non-null whenever found is. A lone "@" reports an empty text once, because the
    // previous text was null.
    if (found != null && foundText != indicatorText) emitter.emitIndicatorWithText(found, foundText!!)
    indicator = found
    indicatorText = foundText
  }

  override fun onFocusChanged(focused: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
    super.onFocusChanged(focused, direction, previouslyFocusedRect)
    if (focused) emitter.emitInputFocus() else emitter.emitInputBlur()
  }
}
