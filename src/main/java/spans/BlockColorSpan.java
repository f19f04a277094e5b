/*
 * Metric-affecting span that applies a BlockStyle's text size and color to the paint, then hands
 * the paint to PaintStyler for the rest of the block styling. The same steps run for both
 * measuring and drawing.
 */
package spans;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import kotlin.jvm.internal.Intrinsics;
import render.PaintStyler;
import style.BlockStyle;

public final class BlockColorSpan extends MetricAffectingSpan {
    private final BlockStyle blockStyle;
    private final Context context;

    public BlockColorSpan(BlockStyle blockStyle, Context context) {
        super();
        Intrinsics.checkNotNullParameter(blockStyle, "blockStyle");
        Intrinsics.checkNotNullParameter(context, "context");
        this.blockStyle = blockStyle;
        this.context = context;
    }

    public void updateDrawState(TextPaint tp) {
        Intrinsics.checkNotNullParameter(tp, "tp");
        applyBlockStyle(tp);
    }

    public void updateMeasureState(TextPaint tp) {
        Intrinsics.checkNotNullParameter(tp, "tp");
        // Measuring uses the same steps as drawing, so the measured widths match the glyphs that
        // are actually drawn.
        applyBlockStyle(tp);
    }

    private void applyBlockStyle(TextPaint tp) {
        tp.setTextSize(this.blockStyle.getTextSize());
        tp.setColor(this.blockStyle.getColor());
        // PaintStyler runs last, so any size or color it sets replaces the two values set just
        // above.
        PaintStyler.applyBlockStyle(tp, this.blockStyle, this.context);
    }
}
