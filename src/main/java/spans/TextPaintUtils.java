/*
 * Writes an underline color directly into the TextPaint's public underlineColor field.
 */
package spans;

import android.text.TextPaint;

public abstract class TextPaintUtils {
    public static void setUnderlineColor(TextPaint paint, int underlineColor) {
        paint.underlineColor = underlineColor;
    }
}
