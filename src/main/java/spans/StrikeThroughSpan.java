/*
 * Character span that turns on strike-through for the paint each time it is drawn.
 */
package spans;

import android.text.TextPaint;
import android.text.style.CharacterStyle;

import kotlin.jvm.internal.Intrinsics;

public final class StrikeThroughSpan extends CharacterStyle {
    private final int flags;

    public StrikeThroughSpan(int flags) {
        super();
        this.flags = flags;
    }

    public void updateDrawState(TextPaint tp) {
        Intrinsics.checkNotNullParameter(tp, "tp");
        tp.setStrikeThruText(true);
    }
}
