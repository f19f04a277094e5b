package cast.internal;

/**
 * Values shared by the Cast client's parts.
 */
public final class CastUtils {

    /**
     * Read when CastClientKeys loads; no flag is set.
     */
    public static final int FLAGS = 0;

    private CastUtils() {
    }
}
