// Stand-in for androidx.core.view.ViewCompat: the accessibility calls, through the platform's.
package androidx.core.view;

import android.os.Build;
import android.view.View;

public final class ViewCompat {
  private ViewCompat() {}

  public static void setAccessibilityDelegate(View view, AccessibilityDelegateCompat delegate) {
    view.setAccessibilityDelegate(delegate == null ? null : delegate.getBridge());
  }

  public static void setScreenReaderFocusable(View view, boolean focusable) {
    // Below API 28 this does nothing; AndroidX keeps the flag in a view tag.
    if (Build.VERSION.SDK_INT >= 28) view.setScreenReaderFocusable(focusable);
  }
}
