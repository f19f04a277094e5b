package app.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Sized LRU cache that limits total memory usage by tracking bitmap sizes.
 * Uses getByteCount() to calculate the actual memory footprint of each bitmap.
 */
public final class SizedLruCache extends LruCache<String, Bitmap> {

    SizedLruCache(int maxSize) {
        super(maxSize);
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        // Bytes, matching the units of maxSize. A bitmap must not change size while cached, or the
        // tracked total drifts.
        return value.getByteCount();
    }
}
