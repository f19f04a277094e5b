/*
 * Wraps TextView.getTextSelectHandle as a one-argument Kotlin function reference, so callers fetch
 * a view's select-handle drawable by calling invoke on the shared instance.
 */
package app.spoiler;

import android.graphics.drawable.Drawable;
import android.widget.TextView;

import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function1;

final class HandleGetter extends FunctionReferenceImpl implements Function1 {
    public static final HandleGetter INSTANCE = new HandleGetter();

    /**
     * Arity 1, owner class, method name and JVM signature describe the referenced method for the
     * reference's metadata.
     */
    HandleGetter() {
        super(1, TextView.class, "getTextSelectHandle", "getTextSelectHandle()Landroid/graphics/drawable/Drawable;", 0);
    }

    public final Drawable getSelectHandle(TextView textView) {
        Intrinsics.checkNotNullParameter(textView, "textView");
        return textView.getTextSelectHandle();
    }

    @Override
    public Object invoke(Object textView) {
        return getSelectHandle((TextView) textView);
    }
}
