// Stand-in for media3's androidx.media3.common.Timeline: here only the number of windows.
package androidx.media3.common;

public abstract class Timeline {
  public abstract int getWindowCount();

  public final boolean isEmpty() {
    return getWindowCount() == 0;
  }
}
