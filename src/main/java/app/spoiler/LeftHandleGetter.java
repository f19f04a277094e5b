/*
 * Wraps TextView.getTextSelectHandleLeft as a one-argument Kotlin function reference, so callers
 * fetch a view's left selection handle drawable by calling invoke on the shared instance.
 */
package app.spoiler;

import android.graphics.drawable.Drawable;
import android.widget.TextView;

import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function1;

final class LeftHandleGetter extends FunctionReferenceImpl implements Function1 {
    public static final LeftHandleGetter INSTANCE = new LeftHandleGetter();

    LeftHandleGetter() {
        super(1, TextView.class, "getTextSelectHandleLeft", "getTextSelectHandleLeft()Landroid/graphics/drawable/Drawable;", 0);
    }

    public final Drawable getSelectHandleLeft(TextView textView) {
        Intrinsics.checkNotNullParameter(textView, "textView");
        return textView.getTextSelectHandleLeft();
    }

    @Override
    public Object invoke(Object textView) {
        // The argument is cast, so passing anything other than a TextView throws
        // ClassCastException.
        return getSelectHandleLeft((TextView) textView);
    }
}
