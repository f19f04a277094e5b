package app.spoiler;

import android.graphics.drawable.Drawable;
import android.widget.TextView;

import Fd.p_2;
import Fd.s_2;
import kotlin.jvm.functions.Function1;

/**
 * Singleton Function1 that reads a TextView's right selection handle. This is an API 29 method, so
 * callers check the SDK level first.
 */
final class RightHandleGetter extends p_2 implements Function1 {
    public static final RightHandleGetter INSTANCE = new RightHandleGetter();

    RightHandleGetter() {
        super(1, TextView.class, "getTextSelectHandleRight", "getTextSelectHandleRight()Landroid/graphics/drawable/Drawable;", 0);
    }

    public final Drawable getSelectHandleRight(TextView textView) {
        s_2.f(textView, "p0");
        return textView.getTextSelectHandleRight();
    }

    @Override
    public Object invoke(Object p0) {
        return getSelectHandleRight((TextView) p0);
    }
}
