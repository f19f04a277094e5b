/*
 * Handles touches on a text view that mixes link spans and spoiler spans. On ACTION_DOWN it finds
 * a LinkSpan under the finger and posts a delayed long-press runnable, which is removed by
 * ACTION_UP, ACTION_CANCEL, or a move past touch slop. On ACTION_UP, unless the long press already
 * fired, a tap on a hidden SpoilerSpan passes that span, and every span chained to it by overlap,
 * to the view's overlay drawer. Down coordinates, the pending runnable and two press flags carry
 * state between events, so each gesture must begin with ACTION_DOWN. Every event that does not
 * return early also reaches the base LinkMovementMethod.
 */
package app.spoiler

import android.os.Handler
import android.os.Looper
import android.text.Selection
import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.TextView
import app.effects.SpoilerTextView
import spans.LinkSpan
import spans.SpoilerSpan

/**
 * Movement method that detects spoiler taps, schedules long presses on
 * link spans, and clears the selection after the initial ACTION_DOWN.
 */
class SpoilerMovementMethod : LinkMovementMethod() {

    companion object {
        @JvmStatic
        fun create(): SpoilerMovementMethod = SpoilerMovementMethod()
    }

    /**
     * Bound to the main looper, so the long-press runnable runs on the UI thread that owns the
     * widget.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Kept so the posted runnable can be removed; null when nothing is pending.
     */
    private var pendingLongPress: Runnable? = null
    private var downX = 0f
    private var downY = 0f

    private fun cancelLongPress() {
        pendingLongPress?.let { handler.removeCallbacks(it) }
        pendingLongPress = null
    }

    /**
     * Maps the touch into layout coordinates by removing padding and adding scroll; e.g. x=100,
     * totalPaddingLeft=16, scrollX=0 gives 84. Returns null before the view has a layout.
     */
    private fun getOffsetForTouch(widget: TextView, event: MotionEvent): Int? {
        var x = event.x.toInt()
        var y = event.y.toInt()
        x -= widget.totalPaddingLeft
        y -= widget.totalPaddingTop
        x += widget.scrollX
        y += widget.scrollY
        val layout = widget.layout ?: return null
        val line = layout.getLineForVertical(y)
        return layout.getOffsetForHorizontal(line, x.toFloat())
    }

    /**
     * Collect [span] and all [SpoilerSpan]s that transitively overlap it
     * (via expanding position range), ordered by span start.
     */
    private fun getOverlappingSpans(spannable: Spannable, span: SpoilerSpan): List<SpoilerSpan> {
        val allSpans = spannable.getSpans(0, spannable.length, SpoilerSpan::class.java)
        // With one span or none, no other span can join the group.
        if (allSpans.size <= 1) return listOf(span)
        val group = mutableSetOf(span)
        var start = spannable.getSpanStart(span)
        var end = spannable.getSpanEnd(span)
        var changed = true
        // Repeats passes until none adds a span, because a widened range can reach spans that were
        // skipped earlier. With A[0,5] tapped and spans [A,B[10,15],C[4,11]]: pass 1 adds C (range
        // 0..11), pass 2 adds B (0..15), and pass 3 adds nothing. Spans that only touch at a
        // boundary also join.
        while (changed) {
            changed = false
            for (other in allSpans) {
                if (other in group) continue
                val otherStart = spannable.getSpanStart(other)
                val otherEnd = spannable.getSpanEnd(other)
                if (otherEnd >= start && otherStart <= end) {
                    group.add(other)
                    if (otherStart < start) start = otherStart
                    if (otherEnd > end) end = otherEnd
                    changed = true
                }
            }
        }
        return group.sortedWith(SpanStartComparator(spannable))
    }

    private fun handleSpoilerTap(widget: TextView, spannable: Spannable, event: MotionEvent): Boolean {
        val off = getOffsetForTouch(widget, event) ?: return false
        // Picks only a span that is neither revealed nor revealing; a false result lets the tap
        // fall through to the link handling.
        val visibleSpan = spannable.getSpans(off, off, SpoilerSpan::class.java)
            .firstOrNull { !it.isRevealed && !it.isRevealing } ?: return false

        if (widget !is SpoilerTextView) return false
        val drawer = widget.spoilerOverlayDrawer ?: return false

        val toTrack = getOverlappingSpans(spannable, visibleSpan)
        // A one-element array, so the callbacks can share the count; the view redraws once the
        // last span's callback runs, and also right away below.
        val remaining = intArrayOf(toTrack.size)
        for (span in toTrack) {
            drawer.track(span) {
                if (--remaining[0] <= 0) widget.invalidate()
            }
        }
        widget.invalidate()
        return true
    }

    private fun findClickableSpan(widget: TextView, spannable: Spannable, event: MotionEvent): LinkSpan? {
        val off = getOffsetForTouch(widget, event) ?: return null
        return spannable.getSpans(off, off, LinkSpan::class.java).firstOrNull()
    }

    /**
     * True from ACTION_DOWN on a link until up, cancel, or a move past slop; read through
     * isPressActive.
     */
    private var pressActive = false

    /** Set when the long press fires, until the next ACTION_DOWN. */
    private var longPressed = false

    private fun schedulePress(widget: TextView, span: LinkSpan) {
        // Removes any earlier runnable, so at most one long press is pending.
        cancelLongPress()
        val runnable = Runnable { onLongPress(widget, span, this) }
        handler.postDelayed(runnable, ViewConfiguration.getLongPressTimeout().toLong())
        pendingLongPress = runnable
    }

    /**
     * If the span handles the long click, the view's own long press is cancelled. Setting
     * longPressed makes the coming ACTION_UP return before any click.
     */
    private fun onLongPress(widget: TextView, span: LinkSpan, linkMovementMethod: SpoilerMovementMethod) {
        if (widget.hasSelection()) {
            Selection.removeSelection(widget.text as Spannable)
        }
        if (span.onLongClick(widget)) {
            widget.cancelLongPress()
        }
        linkMovementMethod.pendingLongPress = null
        linkMovementMethod.longPressed = true
    }

    fun isPressActive(): Boolean = pressActive

    override fun onTouchEvent(widget: TextView, buffer: Spannable, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.x
                downY = event.y
                val span = findClickableSpan(widget, buffer, event)
                pressActive = span != null
                longPressed = false
                span?.let { schedulePress(widget, it) } // schedule long click press
            }
            MotionEvent.ACTION_UP -> {
                cancelLongPress()
                pressActive = false
                if (widget.hasSelection()) {
                    Selection.removeSelection(buffer)
                }
                // The long click ended this press, so no link under the finger gets a click.
                if (longPressed) return true
                // Returning here skips super, so a spoiler tap never also clicks a link.
                if (handleSpoilerTap(widget, buffer, event)) {
                    Selection.removeSelection(buffer)
                    return true
                }
            }
            MotionEvent.ACTION_MOVE -> {
                val slop = ViewConfiguration.get(widget.context)
                // Slop is checked on each axis separately, not as a distance.
                if (Math.abs(event.x - downX) > slop.scaledTouchSlop ||
                    Math.abs(event.y - downY) > slop.scaledTouchSlop
                ) {
                    cancelLongPress()
                    pressActive = false
                }
            }
            MotionEvent.ACTION_CANCEL -> {
                cancelLongPress()
                pressActive = false
                if (widget.hasSelection()) {
                    Selection.removeSelection(buffer)
                }
            }
        }
        // On ACTION_UP, super is what performs the link click.
        val result = super.onTouchEvent(widget, buffer, event)
        if (event.action == MotionEvent.ACTION_DOWN) {
            // LinkMovementMethod selects the link's range on ACTION_DOWN; clearing it afterward
            // keeps no highlight.
            Selection.removeSelection(buffer)
        }
        return result
    }

    /**
     * Sorts by start only; sortedWith is stable, so spans with equal starts keep the set's
     * insertion order.
     */
    private class SpanStartComparator(private val spannable: Spannable) : Comparator<SpoilerSpan> {
        override fun compare(a: SpoilerSpan, b: SpoilerSpan): Int =
            compareValues(spannable.getSpanStart(a), spannable.getSpanStart(b))
    }

}
