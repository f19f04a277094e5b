/*
 * Holds the markdown, style and parser flags as props set them, with a dirty flag that marks the
 * shown text as stale. update renders through MarkdownRenderer, puts the spans into the TextView,
 * loads images, registers the layout and refreshes accessibility. The last render result is kept
 * so that a selection can be mapped back to the markdown of its blocks. Touches go first to the
 * task-list handler, and drawing adds inline-code outlines and the spoiler overlay on top of the
 * text.
 */
package com.swmansion.enriched.markdown

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.text.Layout
import android.text.Spanned
import android.view.MotionEvent
import android.view.View
import app.cache.TextFadeAnimator
import app.effects.SpoilerOverlayDrawer
import app.effects.SpoilerTextView
import app.spoiler.SelectionMenu
import app.spoiler.SelectionMenuConfig
import app.spoiler.TextSelectableSetup
import app.spoiler.TextSelectionColors
import app.spoiler.TouchInterceptHelper
import app.textaccess.AccessibilityStrings
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.uimanager.UIManagerHelper
import linkevents.TaskListItemPressEvent
import richtext.style.StyleParser
import spans.ImageSpan
import style.StyleConfig
import tasklist.MarkdownCheckboxToggler
import tasklist.TaskListSpans
import tasklist.TaskListTouchHandler
import textaccess.SelectableTextView

/**
 * Shows markdown as styled text. Props are gathered and the text is rendered once per update
 * transaction; a tap on a task checkbox toggles it, in the text and in the markdown, and tells JS.
 */
class EnrichedTextView(context: Context) : SelectableTextView(context), SpoilerTextView {
  /**
   * Changed only by setMarkdownSource and toggleTask, and the latter leaves dirty alone, so a
   * toggle never triggers a re-render.
   */
  var markdown: String = ""
    private set
  private var markdownStyle: ReadableMap? = null
  /**
   * Font scaling and its multiplier feed StyleParser, so changing either rebuilds styleConfig and
   * forces a render.
   */
  var allowFontScaling = true
    set(value) {
      field = value
      updateStyle()
    }
  var maxFontSizeMultiplier = 0f
    set(value) {
      field = value
      updateStyle()
    }
  var styleConfig = StyleConfig()
    private set
  private var parserConfig = ParserConfig()
  /**
   * The last render's result; it is null until the first update, and markdownFor returns null
   * until then.
   */
  private var rendered: MarkdownRenderer.Result? = null
  /**
   * Starts true, so the first update renders even when the markdown is empty.
   */
  private var dirty = true
  private var selectionColor: Int? = null
  private var selectionHandleColor: Int? = null
  var streamingAnimation = false
  /**
   * Marks the view dirty because the bottom padding is set only in update.
   */
  var allowTrailingMargin = false
    set(value) {
      field = value
      dirty = true
    }
  var spoilerOverlay = "particles"
  var selectionMenuConfig = SelectionMenuConfig()

  private val fadeAnimator = TextFadeAnimator(this)
  private val codeBorderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }
  private val layoutRegistrar = TextLayoutRegistrar(this)
  private val taskListTouchHandler = TaskListTouchHandler(this)
  /**
   * Reads styleConfig and spoilerOverlay through lambdas, so later prop changes reach the drawer
   * without rebuilding it.
   */
  override val spoilerOverlayDrawer = SpoilerOverlayDrawer(this, { styleConfig.spoiler }, { spoilerOverlay == "solid" })

  init {
    TextSelectableSetup.configureSelectableText(this)
    // Selection starts off until the selectable prop turns it on.
    TextSelectableSetup.setTextSelectable(this, false)
    // The copy menu reads the config each time it is shown and uses markdownFor to copy the source
    // behind a selection.
    customSelectionActionModeCallback = SelectionMenu.createCallback(this, { selectionMenuConfig }, ::markdownFor)
    // The handler's listener is untyped; the values are cast to the task's index, its state before
    // the tap and the item's text.
    taskListTouchHandler.listener = { index: Any?, checked: Any?, itemText: Any? -> toggleTask(index as Int, checked as Boolean, itemText as String) }
  }

  fun setMarkdownSource(value: String) {
    if (value == markdown) return
    markdown = value
    dirty = true
  }

  fun setMarkdownStyle(value: ReadableMap?) {
    markdownStyle = value
    updateStyle()
  }

  private fun updateStyle() {
    styleConfig = StyleConfig(markdownStyle, StyleParser(allowFontScaling, maxFontSizeMultiplier))
    dirty = true
  }

  fun setParserConfig(value: ParserConfig) {
    // ParserConfig is a data class, so equal flags compare equal and don't force a render.
    if (value == parserConfig) return
    parserConfig = value
    dirty = true
  }

  fun setSelectionColors(highlight: Int?, handle: Int?) {
    // A null argument keeps the earlier colour, so the two props can arrive separately without
    // clearing each other.
    selectionColor = highlight ?: selectionColor
    selectionHandleColor = handle ?: selectionHandleColor
    TextSelectionColors.applyTextSelectionColors(this, selectionColor, selectionHandleColor)
  }

  fun setAccessibilityStrings(value: AccessibilityStrings) = accessibilityHelper.setStrings(value)

  /** Renders the markdown if a prop changed it; a grown stream fades its new text in. */
  fun update() {
    if (!dirty) return
    dirty = false
    // The old result and length are read before the text is replaced, so update can tell whether a
    // stream grew.
    val previous = rendered
    val previousLength = text.length
    val result = MarkdownRenderer(context, styleConfig).render(markdown, parserConfig)
    rendered = result
    // The overlay belongs to the old text and is reset before the new text goes in.
    spoilerOverlayDrawer.reset()
    text = result.text
    // The last block's bottom margin becomes bottom padding only when allowed; otherwise the
    // padding is 0.
    val trailing = if (allowTrailingMargin) result.trailingMargin.toInt() else 0
    setPadding(paddingLeft, paddingTop, paddingRight, trailing)
    loadImages()
    layoutRegistrar.updateLayout()
    accessibilityHelper.refreshItems()
    // Fades only text that was added, from the old end to the new, e.g. growing from 120 to 180
    // characters fades 120 to 179; the first render has no previous result and never fades.
    if (streamingAnimation && previous != null && text.length > previousLength) fadeAnimator.fadeIn(previousLength, text.length)
  }

  private fun loadImages() {
    val spanned = text as? Spanned ?: return
    for (image in spanned.getSpans(0, spanned.length, ImageSpan::class.java)) image.load(this)
  }

  /** The markdown of the blocks that the range [start, end) of the text touches. */
  fun markdownFor(start: Int, end: Int): String? {
    // Each block is [textStart, textEnd, sourceStart, sourceEnd], and it is touched when it
    // overlaps the range. An empty range is widened to one character so a caret still finds its
    // block, e.g. start = end = 5 checks [5, 6).
    val touched = rendered?.blocks?.filter { it[0] < maxOf(end, start + 1) && it[1] > start } ?: return null
    if (touched.isEmpty()) return null
    // Runs from the first touched block's source start to the furthest source end, clamped to the
    // markdown's length.
    return markdown.substring(touched.minOf { it[2] }, touched.maxOf { it[3] }.coerceAtMost(markdown.length))
  }

  private fun toggleTask(taskIndex: Int, checked: Boolean, itemText: String) {
    val now = !checked
    // When the span for that task can't be updated, the markdown and JS are left untouched.
    if (!TaskListSpans.INSTANCE.setTaskChecked(this, taskIndex, now, styleConfig)) return
    // The markdown is rewritten to match without marking dirty, so the spans already updated stay
    // and no render follows.
    markdown = MarkdownCheckboxToggler.INSTANCE.toggleCheckbox(markdown, taskIndex, now)
    layoutRegistrar.updateLayout()
    accessibilityHelper.refreshItems()
    // Outside a React context no event is sent, but the toggle has already taken effect.
    val reactContext = context as? ReactContext ?: return
    UIManagerHelper.getEventDispatcherForReactTag(reactContext, id)
      ?.dispatchEvent(TaskListItemPressEvent(UIManagerHelper.getSurfaceId(reactContext), id, taskIndex, now, itemText))
  }

  override fun onTouchEvent(event: MotionEvent): Boolean {
    // A touch the task handler claims ends here, with parents kept from intercepting it.
    if (taskListTouchHandler.onTouchEvent(event)) {
      TouchInterceptHelper.dispatchTouchDisallowingIntercept(this, event)
      return true
    }
    val handled = super.onTouchEvent(event)
    TouchInterceptHelper.dispatchTextViewTouch(this, event)
    // Once the gesture ends, parents may intercept again.
    if (event.actionMasked == MotionEvent.ACTION_UP || event.actionMasked == MotionEvent.ACTION_CANCEL) {
      TouchInterceptHelper.releaseParentIntercept(this)
    }
    return handled
  }

  override fun onDraw(canvas: Canvas) {
    super.onDraw(canvas)
    // Outlines and spoilers are drawn after the text, so they sit on top of it.
    drawCodeBorders(canvas)
    spoilerOverlayDrawer.draw(canvas)
  }

  /** Outlines each inline code's text on each of its lines. */
  private fun drawCodeBorders(canvas: Canvas) {
    val spanned = text as? Spanned ?: return
    val layout = layout ?: return
    canvas.save()
    // Layout coordinates start at the text area, so the canvas is moved past the padding; restore
    // undoes the move.
    canvas.translate(totalPaddingLeft.toFloat(), totalPaddingTop.toFloat())
    for (span in spanned.getSpans(0, spanned.length, MarkdownRenderer.CodeBorderSpan::class.java)) {
      codeBorderPaint.color = span.color
      codeBorderPaint.strokeWidth = span.width
      // A stroke is centred on its path, so insetting by half its width keeps the outline inside
      // the line box, e.g. width 2 insets by 1.
      val inset = span.width / 2
      val start = spanned.getSpanStart(span)
      val end = spanned.getSpanEnd(span)
      val first = layout.getLineForOffset(start)
      val last = layout.getLineForOffset(end)
      for (line in first..last) {
        // Only the first line starts at the code's first character, and only the last line ends at
        // its end; the lines between span their whole width.
        val left = if (line == first) layout.getPrimaryHorizontal(start) else layout.getLineLeft(line)
        val right = if (line == last) layout.getPrimaryHorizontal(end) else layout.getLineRight(line)
        canvas.drawRect(left + inset, layout.getLineTop(line) + inset, right - inset, layout.getLineBottom(line) - inset, codeBorderPaint)
      }
    }
    canvas.restore()
  }

  fun onDropViewInstance() {
    // Called when React drops the view, so no fade keeps running and the layout is no longer
    // registered.
    fadeAnimator.cancelAll()
    layoutRegistrar.removeLayout()
  }

  override fun onDetachedFromWindow() {
    // A detached view can't show a fade, so any running one is cancelled.
    fadeAnimator.cancelAll()
    super.onDetachedFromWindow()
  }

  companion object {
    /**
     * null or an unknown value falls back to high-quality breaking, the same strategy that measure
     * uses.
     */
    fun breakStrategy(value: String?) = when (value) {
      "simple" -> Layout.BREAK_STRATEGY_SIMPLE
      "balanced" -> Layout.BREAK_STRATEGY_BALANCED
      else -> Layout.BREAK_STRATEGY_HIGH_QUALITY
    }

    /**
     * null or an unknown value falls back to first-strong direction, which is taken from the text
     * itself.
     */
    fun textDirection(value: String?) = when (value) {
      "ltr" -> View.TEXT_DIRECTION_LTR
      "rtl" -> View.TEXT_DIRECTION_RTL
      else -> View.TEXT_DIRECTION_FIRST_STRONG
    }
  }
}
