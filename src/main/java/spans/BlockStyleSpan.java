package spans;

import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import kotlin.jvm.internal.Intrinsics;
import style.BlockStyle;
import style.TextStyleCache;

/**
 * Only text size is applied, in both measuring and drawing; the flags do not affect painting.
 */
public final class BlockStyleSpan extends MetricAffectingSpan {
    private final TextStyleCache styleCache;
    private final BlockStyle blockStyle;
    /**
     * Both flags start false and change only through markReset and markChanged.
     */
    private boolean reset;
    private boolean changed;

    public BlockStyleSpan(TextStyleCache styleCache, BlockStyle blockStyle) {
        super();
        Intrinsics.checkNotNullParameter(styleCache, "styleCache");
        Intrinsics.checkNotNullParameter(blockStyle, "blockStyle");
        this.styleCache = styleCache;
        this.blockStyle = blockStyle;
    }

    public final boolean isReset() {
        return this.reset;
    }

    public final boolean isChanged() {
        return this.changed;
    }

    public final TextStyleCache getStyleCache() {
        return this.styleCache;
    }

    /**
     * Clears changed, but markChanged leaves reset set, so both can be true afterwards.
     */
    public final void markReset() {
        this.reset = true;
        this.changed = false;
    }

    public final void markChanged() {
        this.changed = true;
    }

    public void updateDrawState(TextPaint tp) {
        Intrinsics.checkNotNullParameter(tp, "tp");
        tp.setTextSize(this.blockStyle.getTextSize());
    }

    public void updateMeasureState(TextPaint tp) {
        Intrinsics.checkNotNullParameter(tp, "tp");
        tp.setTextSize(this.blockStyle.getTextSize());
    }
}
