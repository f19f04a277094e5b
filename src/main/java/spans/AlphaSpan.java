/*
 * Character span that fades text by scaling the alpha of the paint's text color and of its
 * underline color by a factor set through setAlpha.
 */
package spans;

import android.text.TextPaint;
import android.text.style.CharacterStyle;

import kotlin.jvm.internal.Intrinsics;

public final class AlphaSpan extends CharacterStyle {
    /**
     * The default is 0, so a span whose setAlpha was never called draws with zero alpha.
     */
    private float alpha;

    // Scales the alpha channel of the color by the given factor
    private int applyAlpha(int color, float a) {
        if (a >= 1.0F) {
            return color;
        } else if (a <= 0.0F) {
            return color & 16777215;
        } else {
            int baseAlpha = color >>> 24;
            // The value is truncated. For example, a base alpha of 200 with a = 0.5 gives 100, and
            // with a = 0.333 it gives 66.
            int newAlpha = (int)(baseAlpha * a);
            return (color & 16777215) | (newAlpha << 24);
        }
    }

    public final void setAlpha(float a) {
        this.alpha = a;
    }

    public void updateDrawState(TextPaint tp) {
        Intrinsics.checkNotNullParameter(tp, "tp");
        tp.setColor(this.applyAlpha(tp.getColor(), this.alpha));
        // The underline is scaled separately, so it fades together with the glyphs.
        TextPaintUtils.setUnderlineColor(tp, this.applyAlpha(tp.underlineColor, this.alpha));
    }
}
