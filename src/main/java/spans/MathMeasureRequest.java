/*
 * Immutable value pairing a font size, LaTeX source and display mode. equals and hashCode cover
 * all three fields, so requests with equal fields compare equal and can share a hash key.
 */
package spans;

import kotlin.jvm.internal.Intrinsics;

public final class MathMeasureRequest {
    private final float fontSize;
    private final String latex;
    private final MathDisplayMode mode;

    public MathMeasureRequest(float fontSize, String latex, MathDisplayMode mode) {
        super();
        Intrinsics.checkNotNullParameter(latex, "latex");
        Intrinsics.checkNotNullParameter(mode, "mode");
        this.fontSize = fontSize;
        this.latex = latex;
        this.mode = mode;
        
    }

    public final float getFontSize() {
        return this.fontSize;
    }

    public final String getLatex() {
        return this.latex;
    }

    public String toString() {
        return "MathMeasureRequest(fontSize=" + this.fontSize + ", latex=" + this.latex + ", mode=" + this.mode + ")";
    }

    public int hashCode() {
        // The hash combines the fields with the usual multiply-by-31 pattern, in the same order as
        // equals.
        int result = Float.hashCode(this.fontSize);
        result = result * 31 + this.latex.hashCode();
        result = result * 31 + this.mode.hashCode();
        return result;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof MathMeasureRequest)) {
            return false;
        } else {
            MathMeasureRequest that = (MathMeasureRequest)other;
            // Float.compare treats NaN as equal to NaN and 0.0 as different from -0.0, matching
            // Float.hashCode.
            if (Float.compare(this.fontSize, that.fontSize) != 0) {
                return false;
            } else if (!Intrinsics.areEqual(this.latex, that.latex)) {
                return false;
            } else {
                // Enum constants are singletons, so identity comparison is sufficient here.
                return this.mode == that.mode;
            }
        }
    }
}
