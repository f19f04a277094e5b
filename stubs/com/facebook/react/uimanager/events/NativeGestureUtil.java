// Stand-in for React Native's com.facebook.react.uimanager.events.NativeGestureUtil. It tells the
// root view that a native view took the gesture, so JS touch handlers cancel theirs; there is no
// root view or JS touch handling here, so the notice has nowhere to go.
package com.facebook.react.uimanager.events;

import android.view.MotionEvent;
import android.view.View;

public final class NativeGestureUtil {
  private NativeGestureUtil() {}

  public static void notifyNativeGestureStarted(View view, MotionEvent event) {}
}
