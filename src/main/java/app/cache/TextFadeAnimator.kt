/*
 * Fades a range of a TextView's text from transparent to opaque by attaching an alpha span and
 * animating its alpha from 0 to 1 over 150 ms. fadeIn attaches the span and starts a
 * ValueAnimator, tracked in a map keyed by span; each frame re-applies the span clamped to the
 * current text length and invalidates the view. On end or cancel, removeSpan drops the map entry,
 * restores full alpha and detaches the span. The TextView is held weakly, so work stops quietly
 * once it is gone.
 */
package app.cache

import accessibility.ReduceMotionChecker
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.text.Spannable
import android.text.Spanned
import android.view.animation.LinearInterpolator
import android.widget.TextView
import java.lang.ref.WeakReference
import spans.AlphaSpan

internal class TextFadeAnimator(
  textView: TextView,
) {
  private val textRef = WeakReference(textView)
  private val animators = mutableMapOf<AlphaSpan, ValueAnimator>()

  fun fadeIn(
    startOffset: Int,
    endOffset: Int,
  ) {
    // Empty or reversed ranges, such as 5 to 5, get no fade.
    if (endOffset <= startOffset) return
    val textView = this.textRef.get() ?: return
    val spannable = textView.text as? Spannable ?: return
    // With reduce motion on, no span is attached, so the text shows at full opacity.
    if (ReduceMotionChecker.isReduceMotionEnabled(
        textView.context,
      )
    ) {
      return
    }

    val span = AlphaSpan()
    span.setAlpha(0f)
    spannable.setSpan(span, startOffset, endOffset, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

    val animator =
      ValueAnimator.ofFloat(0f, 1f).apply {
        duration = 150L
        interpolator = LinearInterpolator()
        addUpdateListener { anim ->
          span.setAlpha(anim.animatedValue as Float)
          val view = this@TextFadeAnimator.textRef.get() ?: return@addUpdateListener
          val target = view.text as? Spannable ?: return@addUpdateListener
          // The text may have shrunk since the span was attached
          val savedEnd = endOffset.coerceAtMost(target.length)
          // If the text shrank to or below startOffset, for example start 10 with length 8, the
          // span is not re-set on that frame.
          if (savedEnd > startOffset) {
            target.setSpan(span, startOffset, savedEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
          }
          view.invalidate()
        }
        addListener(
          object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
              removeSpan(span)
            }

            override fun onAnimationCancel(animation: Animator) {
              removeSpan(span)
            }
          },
        )
      }
    this.animators[span] = animator
    animator.start()
  }

  fun cancelAll() {
    // Cancelling removes entries from the map, so iterate over a copy of the keys
    for (span in this.animators.keys.toList()) {
      this.animators[span]?.cancel()
    }
    this.animators.clear()
  }

  private fun removeSpan(span: AlphaSpan) {
    this.animators.remove(span)
    val textView = this.textRef.get()
    val spannable = textView?.text as? Spannable ?: return
    span.setAlpha(1f)
    spannable.removeSpan(span)
  }

  companion object
}
