/*
 * Character span that paints text in a block's color after it is mapped through a TextStyleCache.
 * It also sets the cache's background color behind the text when that color is not fully
 * transparent.
 */
package spans;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.CharacterStyle;

import kotlin.jvm.internal.Intrinsics;
import style.BlockStyle;
import style.TextStyleCache;

public final class BackgroundStyleSpan extends CharacterStyle {
    private final TextStyleCache styleCache;
    private final BlockStyle blockStyle;
    private final int color;

    public BackgroundStyleSpan(TextStyleCache styleCache, BlockStyle blockStyle) {
        super();
        Intrinsics.checkNotNullParameter(styleCache, "styleCache");
        Intrinsics.checkNotNullParameter(blockStyle, "blockStyle");
        this.styleCache = styleCache;
        this.blockStyle = blockStyle;
        // The color is resolved once, when the span is built, so later changes to the cache's
        // color mapping do not reach an existing span.
        this.color = styleCache.getColorFor(blockStyle.getColor());
    }

    public void updateDrawState(TextPaint textPaint) {
        Intrinsics.checkNotNullParameter(textPaint, "textPaint");
        textPaint.setColor(this.color);
        // The background is read on every draw, unlike the text color.
        int backgroundColor = this.styleCache.getBackgroundColor();
        // A background whose alpha is zero leaves the paint's existing bgColor unchanged instead
        // of clearing it.
        if (Color.alpha(backgroundColor) > 0) {
            textPaint.bgColor = backgroundColor;
        }

    }
}
