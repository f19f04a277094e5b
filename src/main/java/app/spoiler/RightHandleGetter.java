/*
 * Wraps TextView.getTextSelectHandleRight as a one-argument Kotlin function reference, so callers
 * fetch a view's right selection handle drawable by calling invoke on the shared instance.
 */
package app.spoiler;

import android.graphics.drawable.Drawable;
import android.widget.TextView;

import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function1;

final class RightHandleGetter extends FunctionReferenceImpl implements Function1 {
    public static final RightHandleGetter INSTANCE = new RightHandleGetter();

    RightHandleGetter() {
        super(1, TextView.class, "getTextSelectHandleRight", "getTextSelectHandleRight()Landroid/graphics/drawable/Drawable;", 0);
    }

    public final Drawable getSelectHandleRight(TextView textView) {
        Intrinsics.checkNotNullParameter(textView, "textView");
        return textView.getTextSelectHandleRight();
    }

    @Override
    public Object invoke(Object textView) {
        // The argument is cast, so passing anything other than a TextView throws
        // ClassCastException.
        return getSelectHandleRight((TextView) textView);
    }
}
