package app.target;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.Request;
import com.bumptech.glide.util.Util;

/**
 * A {@link Target} with a fixed size that keeps its request and ignores lifecycle, load start and
 * load failure callbacks.
 *
 * @param <T> The type of resource that will be received.
 */
public abstract class BaseTarget<T> implements Target<T> {

  private final int width;
  private final int height;

  private Request request;

  /**
   * Uses {@link Integer#MIN_VALUE} for both {@code width} and {@code height}.
   */
  public BaseTarget() {
    // Both sides go through the same check as the two-argument constructor.
    this(Integer.MIN_VALUE, Integer.MIN_VALUE);
  }

  /**
   * @param width the width in pixels of the desired resource or Target#SIZE_ORIGINAL.
   * @param height the height in pixels of the desired resource or Target#SIZE_ORIGINAL.
   */
  public BaseTarget(int width, int height) {
    // A rejected pair fails here, so no instance ever holds a size the check refused.
    if (!Util.isValidDimensions(width, height)) {
      throw new IllegalArgumentException(
          "Width and height must both be > 0 or Target#SIZE_ORIGINAL,"
              + " but given width: " + width + " and height: " + height);
    }
    this.width = width;
    this.height = height;
  }

  @Override
  public final Request getRequest() {
    return request;
  }

  @Override
  public final void getSize(SizeReadyCallback cb) {
    // Answers at once, on the calling thread, with the fixed size given at construction.
    cb.onSizeReady(width, height);
  }

  /**
   * getSize never stores a callback, so there is nothing to remove.
   */
  @Override
  public final void removeCallback(SizeReadyCallback cb) {
    // Do nothing.
  }

  @Override
  public void onLoadStarted(Drawable placeholder) { }

  @Override
  public void onLoadFailed(Drawable errorDrawable) { }

  // Lifecycle callbacks: nothing to do.
  @Override
  public void onStart() { }

  @Override
  public void onStop() { }

  @Override
  public void onDestroy() { }

  @Override
  public final void setRequest(Request request) {
    // Replaces any earlier request; getRequest returns null until this is first called.
    this.request = request;
  }
}
