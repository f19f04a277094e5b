/*
 * Creates schedulers that post and remove Choreographer frame callbacks; being an interface, other
 * frame sources can implement it.
 */
package frame;

import android.view.Choreographer;

public interface FrameScheduler {
  FrameScheduler.FrameCallbackScheduler createScheduler();

  public interface FrameCallbackScheduler {
    void postFrameCallback(Choreographer.FrameCallback callback);

    void removeFrameCallback(Choreographer.FrameCallback callback);
  }
}
