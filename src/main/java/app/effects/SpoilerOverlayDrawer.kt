package app.effects

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.text.Spannable
import android.text.Spanned
import android.widget.TextView
import richtext.style.SpoilerStyle
import spans.AlphaSpan
import spans.SpoilerSpan

/**
 * Draws the hidden spoilers (SpoilerSpans not yet revealed, whose text an AlphaSpan keeps
 * transparent) of a text view: particles on each of its lines, or a solid rounded box. track()
 * reveals one: its particles burst and fade, then the text shows and the callback runs.
 */
class SpoilerOverlayDrawer(
  private val view: TextView,
  private val style: () -> SpoilerStyle,
  private val solid: () -> Boolean,
) {
  private val bursts = HashMap<SpoilerSpan, List<ParticleBurst>>()
  private val handler = Handler(Looper.getMainLooper())
  private var finishing = 0
  private var scheduled = false
  private var lastFrame = 0L
  private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
  private val frame = Runnable {
    scheduled = false
    val now = SystemClock.uptimeMillis()
    val delta = (now - lastFrame).coerceAtLeast(0) / 1000f
    lastFrame = now
    for (burst in bursts.values.flatten()) burst.update(delta, now)
    view.invalidate()
    schedule()
  }

  fun track(span: SpoilerSpan, done: () -> Unit) {
    span.markRevealing()
    val list = if (solid()) emptyList() else burstsFor(span)
    if (list.isEmpty()) {
      reveal(span)
      done()
      return
    }
    var left = list.size
    finishing++
    for (burst in list) {
      burst.finish {
        if (--left == 0) {
          finishing--
          bursts.remove(span)
          reveal(span)
          done()
        }
      }
    }
    schedule()
  }

  /** Drops what was drawn for the old text. */
  fun reset() {
    bursts.clear()
    finishing = 0
  }

  fun draw(canvas: Canvas) {
    val text = view.text as? Spanned ?: return
    val hidden = text.getSpans(0, text.length, SpoilerSpan::class.java).filter { !it.isRevealed }
    if (hidden.isEmpty()) return
    val style = style()
    canvas.save()
    canvas.translate(view.totalPaddingLeft.toFloat(), view.totalPaddingTop.toFloat())
    for (span in hidden) {
      if (solid()) {
        paint.color = style.color
        for (rect in rects(span)) canvas.drawRoundRect(rect, style.solidBorderRadius, style.solidBorderRadius, paint)
      } else {
        burstsFor(span).zip(rects(span)).forEach { (burst, rect) -> burst.draw(canvas, rect.left, rect.top) }
      }
    }
    canvas.restore()
    schedule()
  }

  private fun reveal(span: SpoilerSpan) {
    span.markRevealed()
    val text = view.text as? Spannable
    if (text != null) {
      val start = text.getSpanStart(span)
      val end = text.getSpanEnd(span)
      for (alpha in text.getSpans(start, end, AlphaSpan::class.java)) {
        if (text.getSpanStart(alpha) == start && text.getSpanEnd(alpha) == end) text.removeSpan(alpha)
      }
    }
    view.invalidate()
  }

  private fun burstsFor(span: SpoilerSpan): List<ParticleBurst> {
    bursts[span]?.let { return it }
    val rects = rects(span)
    if (rects.isEmpty()) return emptyList()
    val style = style()
    return rects.map { ParticleBurst(style.color, style.particleDensity, style.particleSpeed).apply { setSize(it.width(), it.height()) } }
      .also { bursts[span] = it }
  }

  /** The span's box on each of its lines, in layout coordinates. */
  private fun rects(span: SpoilerSpan): List<RectF> {
    val text = view.text as? Spanned ?: return emptyList()
    val layout = view.layout ?: return emptyList()
    val start = text.getSpanStart(span)
    val end = text.getSpanEnd(span)
    if (start < 0 || end <= start) return emptyList()
    val first = layout.getLineForOffset(start)
    val last = layout.getLineForOffset(end)
    return (first..last).map { line ->
      val left = if (line == first) layout.getPrimaryHorizontal(start) else layout.getLineLeft(line)
      val right = if (line == last) layout.getPrimaryHorizontal(end) else layout.getLineRight(line)
      RectF(minOf(left, right), layout.getLineTop(line).toFloat(), maxOf(left, right), layout.getLineBottom(line).toFloat())
    }.filter { it.width() > 0f }
  }

  /** Frames run while a reveal is under way, and while the view shows particles. */
  private fun schedule() {
    if (scheduled || bursts.isEmpty() || (finishing == 0 && !view.isAttachedToWindow)) return
    scheduled = true
    if (lastFrame == 0L) lastFrame = SystemClock.uptimeMillis()
    handler.postDelayed(frame, 16)
  }
}
