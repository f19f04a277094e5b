package app.spoiler;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.widget.TextView;

import java.util.List;

import kotlin.Pair;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import Fd.s_2;
import qd.I_2;
import qd.w_2;

public abstract class TextSelectionColors {

    /**
     * Applies highlight and handle colors to a TextView. Either argument may be null to leave that dimension untouched.
     */
    public static final void applyTextSelectionColors(TextView view, Integer highlightColor, Integer handleColor) {
        s_2.f(view, "<this>");
        if (highlightColor != null) {
            view.setHighlightColor(highlightColor.intValue());
        }
        if (handleColor != null) {
            tintSelectionHandles(view, handleColor.intValue());
        }
    }

    /**
     * The handle getters and setters exist only from API 29, so older devices keep their default
     * handles.
     */
    private static final void tintSelectionHandles(TextView view, int color) {
        if (Build.VERSION.SDK_INT < 29) {
            return;
        }
        // Each pair holds a handle getter and the matching setter.
        List<Pair> handles = (List<Pair>) rd.q_2.o(new Pair[]{
                w_2.a(LeftHandleGetter.INSTANCE,
                        (Function2) (target, handle) -> setSelectHandleLeft((TextView) target, (Drawable) handle)),
                w_2.a(HandleGetter.INSTANCE,
                        (Function2) (target, handle) -> setSelectHandle((TextView) target, (Drawable) handle)),
                w_2.a(RightHandleGetter.INSTANCE,
                        (Function2) (target, handle) -> setSelectHandleRight((TextView) target, (Drawable) handle))});
        for (Pair pair : handles) {
            Function1 getter = (Function1) pair.a();
            Function2 setter = (Function2) pair.b();
            try {
                Drawable drawable = (Drawable) getter.invoke(view);
                // A TextView with no drawable for this handle is skipped.
                if (drawable == null) {
                    continue;
                }
                // Mutate first so the tint changes only this view's drawable and not state shared
                // with other views.
                Drawable mutable = drawable.mutate();
                if (mutable != null) {
                    I.a_2.n(mutable, color);
                    setter.invoke(view, mutable);
                }
            }
            catch (LinkageError e) {
                Log.w("TextSelectionColors", "Selection handle tint skipped: " + e.getMessage());
            }
        }
    }

    /**
     * Adapters that fit each TextView setter into the Function2 half of a handle pair.
     */
    private static final I_2 setSelectHandleLeft(TextView tv, Drawable d) {
        s_2.f(tv, "tv");
        s_2.f(d, "d");
        tv.setTextSelectHandleLeft(d);
        return I_2.a;
    }

    private static final I_2 setSelectHandle(TextView tv, Drawable d) {
        s_2.f(tv, "tv");
        s_2.f(d, "d");
        tv.setTextSelectHandle(d);
        return I_2.a;
    }

    private static final I_2 setSelectHandleRight(TextView tv, Drawable d) {
        s_2.f(tv, "tv");
        s_2.f(d, "d");
        tv.setTextSelectHandleRight(d);
        return I_2.a;
    }
}
