/*
 * Metric-affecting span that sets the text size and typeface from a TextStyleCache, falling back
 * to the BlockStyle when the cache gives no size. It keeps the paint's current bold and italic
 * bits. Drawing also sets the cache's color, while measuring sets only size and typeface.
 */
package spans;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import kotlin.jvm.internal.Intrinsics;
import style.BlockStyle;
import style.TextStyleCache;

public final class BlockFontSpan extends MetricAffectingSpan {
    private final TextStyleCache styleCache;
    private final BlockStyle blockStyle;

    public BlockFontSpan(TextStyleCache styleCache, BlockStyle blockStyle) {
        super();
        Intrinsics.checkNotNullParameter(styleCache, "styleCache");
        Intrinsics.checkNotNullParameter(blockStyle, "blockStyle");
        this.styleCache = styleCache;
        this.blockStyle = blockStyle;
    }

    public void updateDrawState(TextPaint tp) {
        Intrinsics.checkNotNullParameter(tp, "tp");
        applyBlockTypeface(tp);
        // Color does not change metrics, so only the draw path sets it.
        tp.setColor(this.styleCache.getColor());
    }

    public void updateMeasureState(TextPaint tp) {
        Intrinsics.checkNotNullParameter(tp, "tp");
        applyBlockTypeface(tp);
    }

    private void applyBlockTypeface(TextPaint tp) {
        // A cache size of 0 or less falls back to the block size. For example, a cache size of 0
        // with a block size of 16 gives 16.
        float textSize = styleCache.getTextSize() > 0.0F ? styleCache.getTextSize() : blockStyle.getTextSize();
        tp.setTextSize(textSize);
        Typeface old = tp.getTypeface();
        // Masking keeps only the bold and italic bits of the current face. A paint with no
        // typeface counts as NORMAL.
        int style = (old != null ? old.getStyle() : Typeface.NORMAL) & Typeface.BOLD_ITALIC;

        Typeface newTypeface;
        // An empty family name selects the cache's default typeface, still with the kept style.
        if (this.styleCache.getTypefaceFamily().length() > 0) {
            newTypeface = TextStyleCache.Companion.createTypeface(this.styleCache.getTypefaceFamily(), style);
        } else {
            newTypeface = TextStyleCache.Companion.createDefaultTypeface(style);
        }
        tp.setTypeface(newTypeface);
    }
}
