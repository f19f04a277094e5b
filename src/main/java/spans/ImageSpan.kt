/*
 * Stands an image in for one character: getSize reserves its box, draw paints a placeholder or the
 * cached rounded bitmap, and load fetches the picture, which show stores once before relaying out
 * or redrawing the view.
 */
package spans

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.text.style.ReplacementSpan
import android.widget.TextView
import app.cache.BitmapCache
import app.cache.BitmapLoader

/**
 * An image in place of its object character, height tall. A block image takes the picture's aspect
 * ratio once loaded (square until then), an inline one stays a square. A grey box stands in until
 * the picture arrives; the drawn picture is scaled and rounded once and kept in BitmapCache.
 */
class ImageSpan(
  private val source: String,
  val altText: String,
  private val height: Int,
  private val cornerRadius: Float,
  private val block: Boolean,
) : ReplacementSpan() {
  /**
   * Stays null until the first picture arrives; both load and show ignore pictures after it.
   */
  private var bitmap: Bitmap? = null

  fun getSource() = source

  private val width: Int
    get() {
      // Example: a block image 200 tall with a 400 x 300 picture is 200 * 400 / 300 = 266 wide in
      // integer maths; a picture with no height stays square.
      val loaded = bitmap ?: return height
      return if (block && loaded.height > 0) height * loaded.width / loaded.height else height
    }

  /** Loads the picture (a remote url through BitmapLoader, else a local file) and redraws the view. */
  fun load(textView: TextView) {
    if (bitmap != null) return
    val context = textView.context
    if (!source.startsWith("http://") && !source.startsWith("https://")) {
      show(textView, BitmapLoader.instance.decodeFile(context, source.removePrefix("file://")))
      return
    }
    // A null result leaves the placeholder in place.
    BitmapLoader.instance.load(context, source) { loaded: Any? -> show(textView, loaded as Bitmap?) }
  }

  private fun show(textView: TextView, loaded: Bitmap?) {
    if (loaded == null || bitmap != null) return
    bitmap = loaded
    // A block image's width changed: lay the text out again.
    if (block) textView.text = textView.text
    // Inline images keep their square size, so a redraw is enough for them.
    textView.invalidate()
  }

  override fun getSize(paint: Paint, text: CharSequence?, start: Int, end: Int, fm: Paint.FontMetricsInt?): Int {
    if (fm != null) {
      // The line gets height above the baseline and nothing below it, so the image sits on the
      // baseline.
      fm.ascent = -height
      fm.top = -height
      fm.descent = 0
      fm.bottom = 0
    }
    return width
  }

  override fun draw(
    canvas: Canvas, text: CharSequence?, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint,
  ) {
    // The same box that getSize reported, from height above the baseline y down to y.
    val rect = RectF(x, (y - height).toFloat(), x + width, y.toFloat())
    val loaded = bitmap
    if (loaded == null) {
      val placeholder = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.LTGRAY }
      canvas.drawRoundRect(rect, cornerRadius, cornerRadius, placeholder)
      return
    }
    val radius = cornerRadius.toInt()
    // Keyed by source, size and whole-pixel radius, so a new block width makes a new entry.
    val sized = BitmapCache.instance.getSized(source, width, height, radius)
      ?: rounded(loaded, width, height, cornerRadius).also { BitmapCache.instance.putSized(source, width, height, radius, it) }
    canvas.drawBitmap(sized, rect.left, rect.top, null)
  }

  private fun rounded(source: Bitmap, width: Int, height: Int, radius: Float): Bitmap {
    // Both sides are kept at 1 or more, since createScaledBitmap rejects 0.
    val scaled = Bitmap.createScaledBitmap(source, width.coerceAtLeast(1), height.coerceAtLeast(1), true)
    if (radius <= 0f) return scaled
    val out = Bitmap.createBitmap(scaled.width, scaled.height, Bitmap.Config.ARGB_8888)
    // The clamped shader fills the rounded rectangle with the scaled picture, which cuts off its
    // corners.
    val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { shader = BitmapShader(scaled, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP) }
    Canvas(out).drawRoundRect(RectF(0f, 0f, scaled.width.toFloat(), scaled.height.toFloat()), radius, radius, paint)
    return out
  }
}
