package spans;

import android.graphics.Paint;
import android.text.style.LineHeightSpan;

/**
 * Line-height span that forces each line to a fixed pixel height by moving ascent up and descent
 * down around the glyphs.
 */
public final class FixedLineHeightSpan implements LineHeightSpan {
    private final int height;

    public FixedLineHeightSpan(float height) {
        // The height is rounded up, so 17.2 becomes 18.
        this.height = (int)Math.ceil(height);
        
    }

    public void chooseHeight(CharSequence text, int start, int end, int spanStartTop, int lineTop, Paint.FontMetricsInt fm) {
        if (fm == null) {
            return;
        }

        // Spread the missing height evenly above and below the text
        int currentHeight = -fm.ascent + fm.descent;
        // For example, a target of 20 with a current height of 15 gives 2.5, which moves ascent up
        // by 3 and descent down by 2. A negative value shrinks the line instead. top and bottom
        // are left unchanged.
        float extra = ((float)this.height - currentHeight) / 2.0F;
        int halfTop = (int)Math.ceil(extra);
        int halfBottom = (int)Math.floor(extra);
        fm.ascent -= halfTop;
        fm.descent += halfBottom;
    }
}
