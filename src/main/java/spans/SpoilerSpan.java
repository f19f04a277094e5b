/*
 * Sizes spoiler text to its block's text size and records whether the spoiler is being revealed or
 * has been revealed. The text size set for measuring and drawing is the same, and the stored
 * styleCache does not take part in painting.
 */
package spans;

import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import kotlin.jvm.internal.Intrinsics;
import style.BlockStyle;
import style.TextStyleCache;

/**
 * Only text size is applied, in both measuring and drawing; the flags do not affect painting.
 */
public final class SpoilerSpan extends MetricAffectingSpan {
    /**
     * Held only so getStyleCache can hand it out.
     */
    private final TextStyleCache styleCache;
    private final BlockStyle blockStyle;
    /**
     * Both flags start false and change only through markRevealed and markRevealing.
     */
    private boolean revealed;
    private boolean revealing;

    public SpoilerSpan(TextStyleCache styleCache, BlockStyle blockStyle) {
        super();
        // A null argument throws at once rather than at first use.
        Intrinsics.checkNotNullParameter(styleCache, "styleCache");
        Intrinsics.checkNotNullParameter(blockStyle, "blockStyle");
        this.styleCache = styleCache;
        this.blockStyle = blockStyle;
    }

    /**
     * Nothing in this class reads either flag except these getters.
     */
    public final boolean isRevealed() {
        return this.revealed;
    }

    public final boolean isRevealing() {
        return this.revealing;
    }

    public final TextStyleCache getStyleCache() {
        return this.styleCache;
    }

    /**
     * Clears revealing, but markRevealing leaves revealed set, so both can be true afterwards.
     */
    public final void markRevealed() {
        this.revealed = true;
        this.revealing = false;
    }

    public final void markRevealing() {
        this.revealing = true;
    }

    public void updateDrawState(TextPaint tp) {
        Intrinsics.checkNotNullParameter(tp, "tp");
        // The same size as updateMeasureState sets, so drawn glyph widths match the widths the
        // layout measured.
        tp.setTextSize(this.blockStyle.getTextSize());
    }

    public void updateMeasureState(TextPaint tp) {
        Intrinsics.checkNotNullParameter(tp, "tp");
        tp.setTextSize(this.blockStyle.getTextSize());
    }
}
