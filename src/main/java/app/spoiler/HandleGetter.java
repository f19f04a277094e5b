package app.spoiler;

import android.graphics.drawable.Drawable;
import android.widget.TextView;

import Fd.p_2;
import Fd.s_2;
import kotlin.jvm.functions.Function1;

/**
 * Singleton Function1 that reads a TextView's middle selection handle. This is an API 29 method,
 * so callers check the SDK level first.
 */
final class HandleGetter extends p_2 implements Function1 {
    public static final HandleGetter INSTANCE = new HandleGetter();

    HandleGetter() {
        super(1, TextView.class, "getTextSelectHandle", "getTextSelectHandle()Landroid/graphics/drawable/Drawable;", 0);
    }

    public final Drawable getSelectHandle(TextView textView) {
        s_2.f(textView, "p0");
        return textView.getTextSelectHandle();
    }

    @Override
    public Object invoke(Object p0) {
        return getSelectHandle((TextView) p0);
    }
}
