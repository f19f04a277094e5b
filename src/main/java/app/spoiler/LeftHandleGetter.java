package app.spoiler;

import android.graphics.drawable.Drawable;
import android.widget.TextView;

import Fd.p_2;
import Fd.s_2;
import kotlin.jvm.functions.Function1;

/**
 * Singleton Function1 that reads a TextView's left selection handle. This is an API 29 method, so
 * callers check the SDK level first.
 */
final class LeftHandleGetter extends p_2 implements Function1 {
    public static final LeftHandleGetter INSTANCE = new LeftHandleGetter();

    LeftHandleGetter() {
        super(1, TextView.class, "getTextSelectHandleLeft", "getTextSelectHandleLeft()Landroid/graphics/drawable/Drawable;", 0);
    }

    public final Drawable getSelectHandleLeft(TextView textView) {
        s_2.f(textView, "p0");
        return textView.getTextSelectHandleLeft();
    }

    @Override
    public Object invoke(Object p0) {
        return getSelectHandleLeft((TextView) p0);
    }
}
