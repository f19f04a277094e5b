/*
 * Replacement span that takes no horizontal space and draws a horizontal line across the whole
 * canvas. It reserves vertical room above the baseline equal to the offset plus the stroke width
 * plus the padding.
 */
package spans;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;

import kotlin.jvm.internal.Intrinsics;

public final class RuleReplacementSpan extends ReplacementSpan {
    private final int color;
    private final float strokeWidth;
    private final float offsetY;
    private final float padding;

    public RuleReplacementSpan(int color, float strokeWidth, float offsetY, float padding) {
        this.color = color;
        this.strokeWidth = strokeWidth;
        this.offsetY = offsetY;
        this.padding = padding;
    }

    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Intrinsics.checkNotNullParameter(canvas, "canvas");
        Intrinsics.checkNotNullParameter(paint, "paint");
        // The paint is shared with the surrounding text, so its color, stroke width and style are
        // saved here and restored after the line is drawn.
        int originalColor = paint.getColor();
        float originalStrokeWidth = paint.getStrokeWidth();
        Paint.Style originalStyle = paint.getStyle();

        paint.setColor(this.color);
        paint.setStrokeWidth(this.strokeWidth);
        paint.setStyle(Paint.Style.STROKE);

        // Horizontal rule across the full canvas width
        float ruleY = top + this.offsetY + (this.strokeWidth / 2.0F);
        // The start x argument is ignored, so the rule always spans from the left edge to the
        // canvas width.
        canvas.drawLine(0.0F, ruleY, canvas.getWidth(), ruleY, paint);

        paint.setColor(originalColor);
        paint.setStrokeWidth(originalStrokeWidth);
        paint.setStyle(originalStyle);
    }

    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Intrinsics.checkNotNullParameter(paint, "paint");
        // The sum is truncated. For example, 8 + 2 + 6.5 reserves 16 pixels above the baseline.
        int totalHeight = (int)(this.offsetY + this.strokeWidth + this.padding);
        if (fm != null) {
            fm.top = fm.ascent = -totalHeight;
            fm.descent = 0;
            fm.bottom = 0;
        }

        // A width of 0 means the replaced characters take no horizontal space.
        return 0;
    }
}
