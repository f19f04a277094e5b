/*
 * Colors text selection on a TextView: the highlight color is set directly, and on API 29 and
 * above the left, plain and right selection handle drawables are each fetched, mutated, tinted and
 * set back. Getter objects are paired with setter lambdas in a list so one loop handles all three
 * handles.
 */
package app.spoiler;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.widget.TextView;

import java.util.List;

import kotlin.Pair;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import androidx.core.graphics.drawable.DrawableCompat;
import kotlin.TuplesKt;
import kotlin.collections.CollectionsKt;

public abstract class TextSelectionColors {

    /**
     * Applies highlight and handle colors to a TextView. Either argument may be null to leave that dimension untouched.
     */
    public static final void applyTextSelectionColors(TextView view, Integer highlightColor, Integer handleColor) {
        Intrinsics.checkNotNullParameter(view, "<this>");
        if (highlightColor != null) {
            view.setHighlightColor(highlightColor.intValue());
        }
        if (handleColor != null) {
            tintSelectionHandles(view, handleColor.intValue());
        }
    }

    private static final void tintSelectionHandles(TextView view, int color) {
        // The handle getters and setters exist from API 29 (Q) only, so older versions keep their
        // default handles.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return;
        }
        // Each pair holds a handle getter and the matching setter.
        List<Pair> handles = CollectionsKt.listOf(new Pair[]{
                TuplesKt.to(LeftHandleGetter.INSTANCE,
                        (Function2) (target, handle) -> setSelectHandleLeft((TextView) target, (Drawable) handle)),
                TuplesKt.to(HandleGetter.INSTANCE,
                        (Function2) (target, handle) -> setSelectHandle((TextView) target, (Drawable) handle)),
                TuplesKt.to(RightHandleGetter.INSTANCE,
                        (Function2) (target, handle) -> setSelectHandleRight((TextView) target, (Drawable) handle))});
        for (Pair pair : handles) {
            Function1 getter = (Function1) pair.component1();
            Function2 setter = (Function2) pair.component2();
            try {
                Drawable drawable = (Drawable) getter.invoke(view);
                // A view with no drawable for this handle is left as is and the loop goes on to
                // the next pair.
                if (drawable == null) {
                    continue;
                }
                // mutate gives this view its own drawable state, so the tint does not also change
                // the same drawable that other views loaded from the resource.
                Drawable mutable = drawable.mutate();
                if (mutable != null) {
                    DrawableCompat.setTint(mutable, color);
                    setter.invoke(view, mutable);
                }
            }
            catch (LinkageError e) {
                Log.w("TextSelectionColors", "Selection handle tint skipped: " + e.getMessage());
            }
        }
    }

    /**
     * Each setter returns Unit so that it fits Function2, whose invoke must return a value.
     */
    private static final Unit setSelectHandleLeft(TextView tv, Drawable d) {
        Intrinsics.checkNotNullParameter(tv, "tv");
        Intrinsics.checkNotNullParameter(d, "d");
        tv.setTextSelectHandleLeft(d);
        return Unit.INSTANCE;
    }

    private static final Unit setSelectHandle(TextView tv, Drawable d) {
        Intrinsics.checkNotNullParameter(tv, "tv");
        Intrinsics.checkNotNullParameter(d, "d");
        tv.setTextSelectHandle(d);
        return Unit.INSTANCE;
    }

    private static final Unit setSelectHandleRight(TextView tv, Drawable d) {
        Intrinsics.checkNotNullParameter(tv, "tv");
        Intrinsics.checkNotNullParameter(d, "d");
        tv.setTextSelectHandleRight(d);
        return Unit.INSTANCE;
    }
}
