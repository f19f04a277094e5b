/*
 * Configures text views for selection with static helpers: setTextSelectable switches
 * selectability on an AppCompatTextView, and configureSelectableText prepares a SelectableTextView
 * with the spoiler movement method, a custom selection menu and an accessibility delegate.
 */
package app.spoiler;

import android.graphics.Color;
import android.os.Build;
import android.view.textclassifier.TextClassifier;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.view.ViewCompat;

import textaccess.SelectableTextView;

import kotlin.jvm.internal.Intrinsics;

public abstract class TextSelectableSetup {
    public static final void setTextSelectable(AppCompatTextView textView, boolean isSelectable) {
        Intrinsics.checkNotNullParameter(textView, "<this>");
        // Nothing happens when the state already matches, so the movement method is replaced only
        // on a real change.
        if (textView.isTextSelectable() != isSelectable) {
            textView.setTextIsSelectable(isSelectable);
            // This must follow setTextIsSelectable, which installs its own movement method, so the
            // spoiler one is what remains.
            textView.setMovementMethod(SpoilerMovementMethod.Companion.create());
            // setTextIsSelectable(false) also clears clickability, so it is turned back on here to
            // keep the view receiving clicks.
            if (!isSelectable && !textView.isClickable()) {
                textView.setClickable(true);
            }
        }
    }

    public static final void configureSelectableText(SelectableTextView selectableText) {
        Intrinsics.checkNotNullParameter(selectableText, "<this>");
        selectableText.setBackgroundColor(Color.TRANSPARENT);
        selectableText.setIncludeFontPadding(false);
        selectableText.setTextIsSelectable(true);
        selectableText.setMovementMethod(SpoilerMovementMethod.Companion.create());
        selectableText.setCustomSelectionActionModeCallback(SelectionMenu.createCallback(selectableText));
        // TextClassifier.NO_OP exists from API 26 only; it keeps the system classifier from adding
        // its own actions to the selection.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            selectableText.setTextClassifier(TextClassifier.NO_OP);
        }
        selectableText.setVerticalScrollBarEnabled(false);
        selectableText.setHorizontalScrollBarEnabled(false);
        ViewCompat.setAccessibilityDelegate(selectableText, selectableText.getAccessibilityHelper());
    }
}
