// Stand-in for androidx.appcompat.widget.AppCompatEditText: a plain EditText (AppCompat's tinting is
// not rebuilt).
package androidx.appcompat.widget;

import android.content.Context;
import android.widget.EditText;

public class AppCompatEditText extends EditText {
  /**
   * Only this constructor; AppCompat also takes an AttributeSet and style.
   */
  public AppCompatEditText(Context context) {
    super(context);
  }
}
