/*
 * Metric-affecting span that makes text bold at the BlockStyle's size and keeps any italic already
 * on the paint. It takes the family from TextStyleCache when one is set and otherwise derives the
 * face from the paint's current typeface. Drawing also passes the cache's strong color for the
 * block, and a copy of its font features, to PaintStyler.
 */
package spans;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import java.util.Arrays;

import kotlin.jvm.internal.Intrinsics;
import render.PaintStyler;
import style.BlockStyle;
import style.TextStyleCache;

public final class BlockTypefaceSpan extends MetricAffectingSpan {
    private final TextStyleCache styleCache;
    private final int color;
    private final BlockStyle blockStyle;

    public BlockTypefaceSpan(TextStyleCache styleCache, BlockStyle blockStyle) {
        super();
        Intrinsics.checkNotNullParameter(styleCache, "styleCache");
        Intrinsics.checkNotNullParameter(blockStyle, "blockStyle");
        this.styleCache = styleCache;
        this.blockStyle = blockStyle;
        // The strong color is computed once, at construction, from the block's color.
        this.color = styleCache.getStrongColorFor(blockStyle.getColor());
    }

    public void updateDrawState(TextPaint tp) {
        Intrinsics.checkNotNullParameter(tp, "tp");
        applyBlockTypeface(tp);
        int[] fontFeatures = this.styleCache.getFontFeatures();
        // Arrays.copyOf hands PaintStyler a fresh copy of the cache's feature array on every draw.
        PaintStyler.applyStyle(tp, this.color, Arrays.copyOf(fontFeatures, fontFeatures.length));
    }

    public void updateMeasureState(TextPaint tp) {
        Intrinsics.checkNotNullParameter(tp, "tp");
        // Measuring applies only size and typeface, not color or font features.
        applyBlockTypeface(tp);
    }

    private void applyBlockTypeface(TextPaint tp) {
        tp.setTextSize(this.blockStyle.getTextSize());
        Typeface old = tp.getTypeface();
        // A paint without a typeface is treated as Typeface.DEFAULT, so the style check below has
        // a face to read.
        if (old == null) {
            old = Typeface.DEFAULT;
        }

        // Always bold; keep italic if the current typeface has it
        int style = Typeface.BOLD;
        if ((old.getStyle() & Typeface.ITALIC) != 0) {
            style |= Typeface.ITALIC;
        }

        Typeface newTypeface;
        if (this.styleCache.getFontFamily().length() > 0) {
            // A font weight of "normal" asks for a plain face, which drops both bold and italic.
            int typefaceStyle = Intrinsics.areEqual(styleCache.getFontWeight(), "normal") ? Typeface.NORMAL : style;
            newTypeface = TextStyleCache.Companion.createTypeface(this.styleCache.getFontFamily(), typefaceStyle);
        } else {
            // With no family name, the new face is derived from the current one with the computed
            // bold or bold-italic style.
            newTypeface = Typeface.create(old, style);
        }
        tp.setTypeface(newTypeface);
    }
}
