/*
 * Handles the result of one image download for its URL. On a response it reads the whole body and
 * decodes it, subsampled to the screen width that BitmapLoader recorded, then puts any bitmap in
 * the small URL cache. It then hands the result, which may be null, to BitmapLoader so that every
 * callback waiting on that URL is released on the main thread. A failed call delivers null the
 * same way.
 */
package app.cache;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.IOException;

import kotlin.io.CloseableKt;

public final class ImageCallback implements Callback {
    final String url;

    ImageCallback(String url) {
        this.url = url;
    }

    @Override
    public void onResponse(Call call, Response response) {
        // Stays null for an empty body, a failed decode or an OutOfMemoryError, so waiting
        // callbacks still run, with null.
        Bitmap bitmap = null;
        try {
            try {
                ResponseBody body = response.body();
                if (body != null) {
                    byte[] imageBytes = body.bytes();
                    if (imageBytes != null) {
                        bitmap = BitmapLoader.decodeForTarget(BitmapLoader.instance, imageBytes, BitmapLoader.getScreenWidth());
                    }
                }
            } catch (OutOfMemoryError e) {
                Log.e("ImageDownloader", "OOM decoding image: " + this.url);
            } catch (Exception e) {
                Log.e("ImageDownloader", "Failed to decode image: " + this.url, e);
            }
        } catch (Throwable e) {
            // closeFinally closes the response and attaches any close failure to e as a suppressed
            // exception before e is rethrown.
            CloseableKt.closeFinally(response, e);
            throw e;
        }
        CloseableKt.closeFinally(response, null);

        if (bitmap != null) {
            BitmapCache.instance.put(this.url, bitmap);
        }
        // This runs even when bitmap is null, because deliver removes the URL's pending entry and
        // a later load can then start a new request.
        BitmapLoader.deliver(BitmapLoader.instance, this.url, bitmap);
    }

    @Override
    public void onFailure(Call call, IOException e) {
        Log.e("ImageDownloader", "Failed to download image: " + this.url, e);
        BitmapLoader.deliver(BitmapLoader.instance, this.url, null);
    }
}
