/*
 * Measures text height for Yoga layout of input views and caches one entry per view id in a static
 * map. updateMeasurement stores the live text and paint, re-measures at the cached width and
 * reports whether the size changed. measure serves that entry and lays the text out again only
 * when Yoga asks for a different width. Views with no entry are measured from the default value or
 * placeholder in the measure params.
 */
package app.input.bridge;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import androidx.appcompat.widget.AppCompatEditText;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.PixelUtil;
import com.facebook.yoga.YogaMeasureMode;
import com.facebook.yoga.YogaMeasureOutput;

import formatting.TextSegmenter;

import java.util.concurrent.ConcurrentHashMap;

import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;

public final class TextMeasurer {
  public static final TextMeasurer instance = new TextMeasurer();
  /**
   * Keys are boxed integers from both measure (Integer id) and updateMeasurement (autoboxed int),
   * so the same view id finds the same entry.
   */
  private static final ConcurrentHashMap measurementCache = new ConcurrentHashMap();

  private TextMeasurer() {
  }

  /**
   * The width is compared with cachedWidth and passed as the layout width. On the same width the
   * cached size is returned. Otherwise the stored text is laid out again with the stored typeface
   * and size, and the entry is replaced.
   */
  private final long measureCached(Context context, Integer id, float width, ReadableMap measureParams) {
    // A null id can have no entry, so the default text is measured.
    if (id == null) return this.measureDefault(context, width, measureParams);

    ConcurrentHashMap cache = measurementCache;
    MeasurementParams params = (MeasurementParams) cache.get(id);

    if (params == null) return this.measureDefault(context, width, measureParams);
    // Exact float comparison; any width change forces a new layout.
    if (width == params.getCachedWidth()) return params.getCachedSize();

    // A fresh paint with only typeface and size restored; other settings of the live paint are not
    // carried over.
    TextPaint textPaint = new TextPaint();
    textPaint.setTypeface(params.getPaintParams().getTypeface());
    textPaint.setTextSize(params.getPaintParams().getFontSize());

    long size = this.measureText(width, params.getText(), textPaint);
    MeasurementParams updated = new MeasurementParams(width, size, params.getText(), params.getPaintParams());
    // The new entry keeps the text and paint, so later calls at this width hit the cache.
    cache.put(id, updated);
    return size;
  }

  /**
   * Fallback order: defaultValue, then placeholder, then the single letter I, which still yields
   * one line of height for an empty input.
   */
  private final long measureDefault(Context context, float widthFp, ReadableMap measureParams) {
    String defaultValue = measureParams != null ? measureParams.getString("defaultValue") : null;

    if (defaultValue == null) {
      String placeholder = measureParams != null ? measureParams.getString("placeholder") : null;
      defaultValue = placeholder != null ? placeholder : "I";
    }

    String text = TextSegmenter.instance.segment(defaultValue).getText();

    // fontSize is in sp; without params 16 sp is used. Example: 16 sp at a font scale factor of
    // 2.0 gives 32 px, rounded up.
    float fontSize = measureParams != null ? (float) measureParams.getDouble("fontSize") : 16.0F;
    float defaultFontSize = (float) Math.ceil(PixelUtil.toPixelFromSP(fontSize));

    // A throwaway EditText supplies the platform's default edit-text paint, so typeface and other
    // defaults match a real input.
    AppCompatEditText helperView = new AppCompatEditText(context);
    TextPaint paint = new TextPaint(helperView.getPaint());
    paint.setTextSize(defaultFontSize);
    paint.setAntiAlias(true);

    return this.measureText(widthFp, text, paint);
  }

  /**
   * Returns a packed Yoga size: the requested width converted to dp, not the layout's width, and
   * the laid-out height in dp.
   */
  private final long measureText(float widthFp, CharSequence charSequence, TextPaint textPaint) {
    if (charSequence == null) charSequence = "";

    // Truncates to whole pixels and clamps negatives to 0, since StaticLayout needs a non-negative
    // int width.
    int width = RangesKt.coerceAtLeast((int) widthFp, 0);
    // No extra line spacing and a multiplier of 1; setIncludePad(true) adds font padding to the
    // measured height.
    StaticLayout.Builder builder = StaticLayout.Builder.obtain(charSequence, 0, charSequence.length(), textPaint, width).setIncludePad(true).setLineSpacing(0.0F, 1.0F);

    Intrinsics.checkNotNullExpressionValue(builder, "setLineSpacing(...)");

    // High-quality line breaking from API 29 and fallback-font line spacing from API 28; older
    // versions keep the builder defaults.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) builder.setBreakStrategy(Layout.BREAK_STRATEGY_HIGH_QUALITY);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) builder.setUseLineSpacingFromFallbacks(true);

    StaticLayout layout = builder.build();
    Intrinsics.checkNotNullExpressionValue(layout, "build(...)");
    float layoutHeight = PixelUtil.toDIPFromPixel(layout.getHeight());

    return YogaMeasureOutput.make(PixelUtil.toDIPFromPixel(widthFp), layoutHeight);
  }

  public final long measure(Context context, Integer id, float width, float height, YogaMeasureMode heightMode, ReadableMap measureParams) {
    Intrinsics.checkNotNullParameter(context, "context");
    long size = this.measureCached(context, id, width, measureParams);
    // Only AT_MOST caps the height; EXACTLY and UNDEFINED return the measured size unchanged.
    if (heightMode != YogaMeasureMode.AT_MOST) return size;

    // Height may not exceed the available space
    float atMost = RangesKt.coerceAtMost(YogaMeasureOutput.getHeight(size), PixelUtil.toDIPFromPixel(height));
    return YogaMeasureOutput.make(YogaMeasureOutput.getWidth(size), atMost);
  }

  public final void evictMeasurement(int id) {
    measurementCache.remove(id);
  }

  public final boolean updateMeasurement(int id, CharSequence charSequence, TextPaint textPaint) {
    Intrinsics.checkNotNullParameter(textPaint, "paint");

    ConcurrentHashMap cache = measurementCache;
    MeasurementParams measurementParams = (MeasurementParams) cache.get(id);

    // Width and previous size both come from the existing entry, each 0 when there is none.
    float cachedWidth = measurementParams != null ? measurementParams.getCachedWidth() : 0.0F;
    MeasurementParams params = (MeasurementParams) cache.get(id);

    long previousSize = params != null ? params.getCachedSize() : 0L;
    // Before measure has stored a width, the text is laid out at width 0 and compared with a
    // previous size of 0.
    long currentSize = this.measureText(cachedWidth, charSequence, textPaint);
    PaintParams paintParams = new PaintParams(textPaint.getTypeface(), textPaint.getTextSize());
    MeasurementParams updated = new MeasurementParams(cachedWidth, currentSize, charSequence, paintParams);

    cache.put(id, updated);
    // Compares the packed longs, so a change in either width or height reports true and the caller
    // requests a new measure.
    return currentSize != previousSize;
  }

  /**
   * Immutable cache entry holding the width last measured at, the packed size for it, and the text
   * and paint needed to lay out again at another width.
   */
  private static final class MeasurementParams {
    private final float cachedWidth;
    private final long cachedSize;
    private final CharSequence text;
    private final PaintParams paintParams;

    public MeasurementParams(float cachedWidth, long cachedSize, CharSequence charSequence, PaintParams paintParams) {
      Intrinsics.checkNotNullParameter(paintParams, "paintParams");

      this.cachedWidth = cachedWidth;
      this.cachedSize = cachedSize;
      this.text = charSequence;
      this.paintParams = paintParams;
    }

    public final long getCachedSize() {
      return this.cachedSize;
    }

    public final float getCachedWidth() {
      return this.cachedWidth;
    }

    public final PaintParams getPaintParams() {
      return this.paintParams;
    }

    public final CharSequence getText() {
      return this.text;
    }

    public boolean equals(Object object) {
      if (this == object) return true;
      if (!(object instanceof MeasurementParams)) return false;

      MeasurementParams measurements = (MeasurementParams) object;

      if (Float.compare(this.cachedWidth, measurements.cachedWidth) != 0) return false;
      if (this.cachedSize != measurements.cachedSize) return false;
      if (!Intrinsics.areEqual(this.text, measurements.text)) return false;
      if (!Intrinsics.areEqual(this.paintParams, measurements.paintParams)) return false;

      return true;
    }

    public int hashCode() {
      int hash = Float.hashCode(this.cachedWidth);
      hash = hash * 31 + Long.hashCode(this.cachedSize);
      hash = hash * 31;

      CharSequence charSequence = this.text;
      // Null text hashes as 0, matching equals, which treats two null texts as equal.
      int textHash = charSequence == null ? 0 : charSequence.hashCode();

      return (hash + textHash) * 31 + this.paintParams.hashCode();
    }

    public String toString() {
      float width = this.cachedWidth;
      long size = this.cachedSize;
      CharSequence text = this.text;
      PaintParams params = this.paintParams;
      return "MeasurementParams(cachedWidth=" + width + ", cachedSize=" + size + ", text=" + text + ", paintParams=" + params + ")";
    }
  }

  /**
   * Typeface and pixel text size, the only paint state kept for re-measuring a cached entry.
   */
  private static final class PaintParams {
    private final Typeface typeface;
    private final float fontSize;

    public PaintParams(Typeface typeface, float fontSize) {
      this.typeface = typeface;
      this.fontSize = fontSize;
    }

    public final float getFontSize() {
      return this.fontSize;
    }

    public final Typeface getTypeface() {
      return this.typeface;
    }

    public boolean equals(Object object) {
      if (this == object) return true;
      if (!(object instanceof PaintParams)) return false;

      PaintParams paintParams = (PaintParams) object;

      if (!Intrinsics.areEqual(this.typeface, paintParams.typeface)) return false;
      if (Float.compare(this.fontSize, paintParams.fontSize) != 0) return false;

      return true;
    }

    public int hashCode() {
      // A null typeface hashes as 0, matching equals, which treats two null typefaces as equal.
      int hash = this.typeface == null ? 0 : this.typeface.hashCode();
      return hash * 31 + Float.hashCode(this.fontSize);
    }

    public String toString() {
      Typeface typeface = this.typeface;
      float fontSize = this.fontSize;
      return "PaintParams(typeface=" + typeface + ", fontSize=" + fontSize + ")";
    }
  }
}
