package app.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Two LRU bitmap caches:
 *  - Small cache (20MB) keyed by URL
 *  - Large cache (30MB) keyed by URL together with width, height and corner radius
 */
public final class BitmapCache {

    /**
     * Created at class load; both caches are shared across the process.
     */
    public static final BitmapCache instance = new BitmapCache();

    private static final int SMALL_CACHE_SIZE_BYTES = 20 * 1024 * 1024; // ~20MB
    private static final int LARGE_CACHE_SIZE_BYTES = 30 * 1024 * 1024; // ~30MB

    private final LruCache smallCache; // Keyed by URL
    private final LruCache largeCache; // Keyed by URL and size

    private BitmapCache() {
        smallCache = createCache(SMALL_CACHE_SIZE_BYTES);
        largeCache = createCache(LARGE_CACHE_SIZE_BYTES);
    }

    private LruCache createCache(int maxSizeBytes) {
        return new SizedLruCache(maxSizeBytes);
    }

    /**
     * Example: ("a.png", 100, 50, 8) gives "a.png_w100_h50_r8". Each distinct size or radius is a
     * separate entry.
     */
    private String sizeKey(String url, int width, int height, int cornerRadius) {
        return url + "_w" + width + "_h" + height + "_r" + cornerRadius;
    }

    public Bitmap get(String url) {
        return (Bitmap) smallCache.get(url);
    }

    public Bitmap getSized(String url, int width, int height, int cornerRadius) {
        return (Bitmap) largeCache.get(sizeKey(url, width, height, cornerRadius));
    }

    /**
     * The two caches are independent: put fills only the URL cache, and getSized never finds it.
     * LruCache rejects a null bitmap with NullPointerException.
     */
    public void put(String url, Bitmap bitmap) {
        smallCache.put(url, bitmap);
    }

    public void putSized(String url, int width, int height, int cornerRadius, Bitmap bitmap) {
        largeCache.put(sizeKey(url, width, height, cornerRadius), bitmap);
    }
}
