package app.target;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.manager.LifecycleListener;
import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.transition.Transition;

/**
 * Receives a loaded resource together with the drawables shown while it loads.
 *
 * @param <R> The type of resource the target receives.
 */
public interface Target<R> extends LifecycleListener {
  /**
   * Called when a load starts.
   */
  void onLoadStarted(Drawable placeholder);

  /**
   * Called when a load fails.
   */
  void onLoadFailed(Drawable errorDrawable);

  /**
   * Called when the load has finished successfully.
   *
   * @param resource The loaded resource.
   * @param transition The transition from a loading state to the final state.
   */
  void onResourceReady(R resource, Transition transition);

  /**
   * Called when a load is cleared.
   */
  void onLoadCleared(Drawable placeholder);

  /**
   * Asks for the size to load at; the answer is passed to {@code cb}.
   */
  void getSize(SizeReadyCallback cb);

  /**
   * Drops a callback passed to {@link #getSize(SizeReadyCallback)}.
   */
  void removeCallback(SizeReadyCallback cb);

  /**
   * BaseTarget only stores this and hands it back from getRequest.
   */
  void setRequest(Request request);

  /**
   * BaseTarget returns null here until setRequest has been called.
   */
  Request getRequest();
}
