package app.spoiler;

import android.os.Build;
import android.view.textclassifier.TextClassifier;

import androidx.appcompat.widget.D_2;
import androidx.core.view.Y_2;

import textaccess.SelectableTextView;

import Fd.s_2;

public abstract class TextSelectableSetup {
    public static final void setTextSelectable(D_2 textView, boolean isSelectable) {
        s_2.f(textView, "<this>");
        // Acts only on a change. Calling again with the same value leaves the movement method and
        // click state alone.
        if (textView.isTextSelectable() != isSelectable) {
            textView.setTextIsSelectable(isSelectable);
            // Must follow setTextIsSelectable, which replaces the movement method itself.
            textView.setMovementMethod(SpoilerMovementMethod.Companion.getInstance());
            // Turning selection off also clears clickability on a TextView. It is restored so taps
            // still reach the view.
            if (!isSelectable && !textView.isClickable()) {
                textView.setClickable(true);
            }
        }
    }

    public static final void configureSelectableText(SelectableTextView selectableText) {
        s_2.f(selectableText, "<this>");
        selectableText.setBackgroundColor(0);
        selectableText.setIncludeFontPadding(false);
        selectableText.setMovementMethod(SpoilerMovementMethod.Companion.getInstance());
        selectableText.setTextIsSelectable(true);
        selectableText.setCustomSelectionActionModeCallback(PlaybackEvent.createCallback$default(selectableText, null, null, null, 14, null));
        if (Build.VERSION.SDK_INT >= 26) {
            // TextClassifier.NO_OP turns off text classification on selections. It needs API 26.
            selectableText.setTextClassifier(TextClassifier.NO_OP);
        }
        selectableText.setVerticalScrollBarEnabled(false);
        selectableText.setHorizontalScrollBarEnabled(false);
        Y_2.l0(selectableText, selectableText.getAccessibilityHelper());
    }
}
