// Stand-in for androidx.appcompat.widget.AppCompatTextView: a plain TextView (AppCompat's tinting and
// compat text features are not rebuilt).
package androidx.appcompat.widget;

import android.content.Context;
import android.widget.TextView;

public class AppCompatTextView extends TextView {
  /**
   * Only this constructor; AppCompat also takes an AttributeSet and style.
   */
  public AppCompatTextView(Context context) {
    super(context);
  }
}
