/*
 * Supplies Choreographer-backed frame schedulers through one shared instance, since the private
 * constructor leaves INSTANCE and getInstance as the only ways to reach it. Each createScheduler
 * call must run on the UI thread and returns a new scheduler that forwards posts and removals to
 * that thread's Choreographer.
 */
package frame;

import android.view.Choreographer;

import com.facebook.react.bridge.UiThreadUtil;

public final class FrameSchedulerFactory implements FrameScheduler {
  public static final FrameSchedulerFactory INSTANCE = new FrameSchedulerFactory();

  private FrameSchedulerFactory() {
  }

  public static final FrameSchedulerFactory getInstance() {
    return INSTANCE;
  }

  @Override
  public FrameScheduler.FrameCallbackScheduler createScheduler() {
    // Choreographer.getInstance returns the calling thread's Choreographer, so this check ties
    // every scheduler to the UI thread.
    UiThreadUtil.assertOnUiThread();
    return new FrameSchedulerFactory.ChoreographerScheduler();
  }

  private static final class ChoreographerScheduler implements FrameScheduler.FrameCallbackScheduler {
    private final Choreographer choreographer;

    public ChoreographerScheduler() {
      this.choreographer = Choreographer.getInstance();
    }

    @Override
    public void postFrameCallback(Choreographer.FrameCallback callback) {
      this.choreographer.postFrameCallback(callback);
    }

    @Override
    public void removeFrameCallback(Choreographer.FrameCallback callback) {
      this.choreographer.removeFrameCallback(callback);
    }
  }
}
