// Stand-in for React Native's com.facebook.react.uimanager.UIManagerHelper: finds the event
// dispatcher and surface of a view's React context. One dispatcher serves each React instance.
package com.facebook.react.uimanager;

import android.content.Context;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.uimanager.events.EventDispatcher;
import java.util.Map;
import java.util.WeakHashMap;

public class UIManagerHelper {
  private static final Map<Context, EventDispatcher> dispatchers = new WeakHashMap<>();

  private UIManagerHelper() {}

  private static Context instanceOf(ReactContext context) {
    return context instanceof ThemedReactContext
        ? ((ThemedReactContext) context).getReactApplicationContext()
        : context;
  }

  public static EventDispatcher getEventDispatcher(ReactContext context) {
    synchronized (dispatchers) {
      return dispatchers.computeIfAbsent(instanceOf(context), key -> new EventDispatcher());
    }
  }

  public static EventDispatcher getEventDispatcherForReactTag(ReactContext context, int reactTag) {
    // The reactTag is ignored here; React Native uses it to pick the dispatcher of the Fabric or
    // legacy UI manager.
    return getEventDispatcher(context);
  }

  public static int getSurfaceId(Context context) {
    return context instanceof ThemedReactContext ? ((ThemedReactContext) context).getSurfaceId() : -1;
  }
}
