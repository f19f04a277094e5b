/*
 * Line-height span that adds a fixed number of pixels below lines ending in a line break, but only
 * when more text follows. A line made of a single line break becomes exactly that spacing tall, or
 * zero tall at the end of the text. hasTrailingContent decides what counts as following text.
 */
package spans;

import android.graphics.Paint;
import android.text.style.LineHeightSpan;

import kotlin.jvm.internal.Intrinsics;

public final class ExtraLineSpacingSpan implements LineHeightSpan {
    private final float spacing;

    public ExtraLineSpacingSpan(float spacing) {
        this.spacing = spacing;
        
    }

    public void chooseHeight(CharSequence text, int start, int end, int spanStartTop, int lineTop, Paint.FontMetricsInt fm) {
        Intrinsics.checkNotNullParameter(text, "text");
        Intrinsics.checkNotNullParameter(fm, "fm");
        // Lines that do not end in a line break, such as the last line, keep their metrics.
        if (end > start && text.charAt(end - 1) == '\n') {
            // The spacing is truncated. For example, 6.8 becomes 6 pixels.
            int extra = (int)this.spacing;
            // A line made only of a line break is given explicit metrics instead of the font's own
            // height.
            if (end - start == 1 && text.charAt(start) == '\n') {
                if (this.hasTrailingContent(text, end)) {
                    fm.top = 0;
                    fm.ascent = 0;
                    fm.descent = extra;
                    fm.bottom = extra;
                } else {
                    // An empty line with nothing after it collapses to zero height.
                    fm.top = 0;
                    fm.ascent = 0;
                    fm.descent = 0;
                    fm.bottom = 0;
                }
            } else if (this.hasTrailingContent(text, end)) {
                // For example, in "a\nb" the line "a\n" gets extra pixels added to descent and
                // bottom, because 'b' follows at position 2.
                fm.descent += extra;
                fm.bottom += extra;
            }
        }

    }

    // True if text continues at pos, not counting a lone or doubled line break at the end
    private boolean hasTrailingContent(CharSequence text, int pos) {
        if (pos >= text.length()) {
            return false;
        } else {
            // For example, in "a\n\n\nb" the line "a\n" ends at 2, where '\n' is followed by
            // another '\n', so it gets no extra space.
            if (text.charAt(pos) == '\n') {
                int next = pos + 1;
                if (next >= text.length()) {
                    return false;
                }

                if (text.charAt(next) == '\n') {
                    return false;
                }
            }

            return true;
        }
    }

    public final float getSpacing() {
        return this.spacing;
    }
}
