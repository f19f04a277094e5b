package animated;

import com.facebook.fresco.animation.backend.AnimationInformation;
import com.facebook.imagepipeline.animated.base.AnimatedDrawableBackend;

/**
 * Forwards each query to the wrapped animated drawable backend.
 */
public final class AnimatedDrawableAdapter implements AnimationInformation {
  private final AnimatedDrawableBackend backend;

  public AnimatedDrawableAdapter(AnimatedDrawableBackend animatedDrawableBackend) {
    backend = animatedDrawableBackend;
  }

  /**
   * Each method forwards one call, but two names differ: the loop duration is the backend's
   * duration, and a frame's duration is getDurationMsForFrame.
   */
  @Override
  public int getFrameCount() {
    return backend.getFrameCount();
  }

  @Override
  public int getLoopDurationMs() {
    return backend.getDurationMs();
  }

  @Override
  public int getHeight() {
    return backend.getHeight();
  }

  @Override
  public int getLoopCount() {
    return backend.getLoopCount();
  }

  @Override
  public int getFrameDurationMs(int index) {
    return backend.getDurationMsForFrame(index);
  }

  @Override
  public int getWidth() {
    return backend.getWidth();
  }
}
