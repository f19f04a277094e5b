/*
 * Immutable value holding a formula's integer width and its float ascent and descent. equals and
 * hashCode compare all three fields.
 */
package spans;

public final class MathMetrics {
    private final int width;
    private final float ascent;
    private final float descent;

    public MathMetrics(int width, float ascent, float descent) {
        this.width = width;
        this.ascent = ascent;
        this.descent = descent;
        
    }

    public final float getAscent() {
        return this.ascent;
    }

    public final float getDescent() {
        return this.descent;
    }

    public String toString() {
        return "MathMetrics(width=" + this.width + ", ascent=" + this.ascent + ", descent=" + this.descent + ")";
    }

    public int hashCode() {
        // The hash is built in the same field order as equals, so equal metrics always hash the
        // same.
        int result = Integer.hashCode(this.width);
        result = result * 31 + Float.hashCode(this.ascent);
        result = result * 31 + Float.hashCode(this.descent);
        return result;
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof MathMetrics)) {
            return false;
        } else {
            MathMetrics that = (MathMetrics)other;
            if (this.width != that.width) {
                return false;
            } else if (Float.compare(this.ascent, that.ascent) != 0) {
                return false;
            } else {
                return Float.compare(this.descent, that.descent) == 0;
            }
        }
    }
}
