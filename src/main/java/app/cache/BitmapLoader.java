package app.cache;

import okhttp3.Cache;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import kotlin.jvm.functions.Function1;

import kotlin.collections.CollectionsKt;

/**
 * Loads remote images through one shared HTTP client, sends one request per URL at a time and
 * caches decoded bitmaps in BitmapCache.
 */
public final class BitmapLoader {

    public static final BitmapLoader instance = new BitmapLoader();

    private static final int CONNECT_TIMEOUT_SECONDS = 15;
    private static final int READ_TIMEOUT_SECONDS = 15;
    private static final long DISK_CACHE_SIZE_BYTES = 100L * 1024 * 1024; // 100MB disk cache

    private static volatile OkHttpClient httpClient;
    private static int screenWidth;

    // Callbacks waiting for an in-flight network fetch, keyed by URL.
    // Only one request is made per URL while it is pending.
    private static final HashMap pendingCallbacks = new HashMap();
    // Main looper handler for delivering bitmaps to callbacks on the main thread.
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private BitmapLoader() {
    }

    /**
     * Static bridges that let ImageCallback reach the private decode and delivery methods.
     */
    public static Bitmap decodeForTarget(BitmapLoader loader, byte[] bytes, int maxWidth) {
        return loader.decodeBytes(bytes, maxWidth);
    }

    public static void deliver(BitmapLoader loader, String url, Bitmap bitmap) {
        loader.notifyCallbacks(url, bitmap);
    }

    public static int getScreenWidth() {
        return screenWidth;
    }

    private OkHttpClient createClient(Context context) {
        // HTTP response cache under the app cache directory, capped at 100MB; separate from the
        // in-memory bitmap caches.
        File cacheDir = new File(context.getApplicationContext().getCacheDir(), "enrm_image_cache");
        Cache cache = new Cache(cacheDir, DISK_CACHE_SIZE_BYTES);
        return new OkHttpClient.Builder()
                .cache(cache)
                .connectTimeout(CONNECT_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .readTimeout(READ_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .build();
    }

    /**
     * Calculates a power-of-two sample size for decoding an image of the given width
     * down to about maxWidth.
     */
    private int calculateSampleSize(int srcWidth, int maxWidth) {
        // maxWidth must be positive, or the division below throws ArithmeticException.
        if (srcWidth >= 0 && srcWidth <= maxWidth) {
            return 1;
        }
        final int ratio = srcWidth / maxWidth;
        // Rounds the ratio down to a power of two, so the result is never narrower than maxWidth.
        // Example: 4000 wide with maxWidth 1080 gives 3, then 2, decoding to 2000 wide.
        return Integer.highestOneBit(ratio);
    }

    private Bitmap decodeBytes(byte[] bytes, int maxWidth) {
        BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
        // First pass reads only the dimensions, without allocating pixels.
        boundsOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, boundsOptions);

        // A non-positive size means the bytes could not be read as an image.
        if (boundsOptions.outWidth <= 0 || boundsOptions.outHeight <= 0) return null;

        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        decodeOptions.inSampleSize = calculateSampleSize(boundsOptions.outWidth, maxWidth);
        decodeOptions.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, decodeOptions);
    }

    /**
     * Decodes a local image file, subsampled to about the screen width.
     */
    public Bitmap decodeFile(Context context, String filePath) {
        // Uses this context's width rather than screenWidth, so it works before any network load.
        int maxWidth = context.getResources().getDisplayMetrics().widthPixels;

        BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
        boundsOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, boundsOptions);

        if (boundsOptions.outWidth <= 0 || boundsOptions.outHeight <= 0) return null;

        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        decodeOptions.inSampleSize = calculateSampleSize(boundsOptions.outWidth, maxWidth);
        decodeOptions.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(filePath, decodeOptions);
    }

    /**
     * Delivers a bitmap on the main thread to all callbacks registered for the given URL.
     */
    private void notifyCallbacks(String url, Bitmap bitmap) {
        List callbacks;
        synchronized (pendingCallbacks) {
            // Removing the list under the lock ends the pending state: later loads for this URL
            // start a new request, and no callback can join the list being delivered.
            callbacks = (List) pendingCallbacks.remove(url);
        }
        if (callbacks == null) return;

        // Callbacks run on the main thread; bitmap is null when the download or decode failed.
        mainHandler.post(() -> {
            for (Object callback : callbacks) {
                ((Function1) callback).invoke(bitmap);
            }
        });
    }

    private OkHttpClient getClient(Context context) {
        OkHttpClient client = this.httpClient;
        if (client == null) {
            // httpClient is volatile, so the second read under the lock sees a client built by
            // another thread, and only one client is created.
            synchronized (this) {
                client = this.httpClient;
                if (client == null) {
                    client = instance.createClient(context);
                    this.httpClient = client;
                    // screenWidth is set only here, before the first request is enqueued;
                    // ImageCallback decodes to this width.
                    screenWidth = context.getApplicationContext().getResources().getDisplayMetrics().widthPixels;
                }
            }
            return client;
        }
        return client;
    }

    public void load(Context context, String url, Function1 callback) {
        // Check cache first
        Bitmap cached = BitmapCache.instance.get(url);
        if (cached != null) {
            // A cache hit calls back at once on the caller's thread; a miss calls back later on
            // the main thread.
            callback.invoke(cached);
            return;
        }

        // Check if there's already a pending network request for this URL.
        // If so, just add this callback to the existing list - once the in-flight request
        // completes, all waiting callbacks get the bitmap at once.
        synchronized (pendingCallbacks) {
            List existing = (List) pendingCallbacks.get(url);
            if (existing != null) {
                existing.add(callback);
                return;
            }
            // The first caller for a URL records the pending entry and is the only one that sends
            // a request.
            pendingCallbacks.put(url, CollectionsKt.mutableListOf(new Function1[]{callback}));
        }

        // Built outside the lock; the pending entry already stops duplicate requests.
        Request request = new Request.Builder().url(url).build();
        getClient(context).newCall(request).enqueue(new ImageCallback(url));
    }

}
