/*
 * Holds shared constants in a class that cannot be instantiated.
 */
package cast.internal;

/**
 * Values shared by the Cast client's parts.
 */
public final class CastUtils {

    /**
     * No flag is set.
     */
    public static final int FLAGS = 0;

    private CastUtils() {
    }
}
