/*
 * Starts the app's React host, wraps its context as a ThemedReactContext for surface 11, and
 * records every dispatched event so tests can read payloads by event name. Views come from the
 * host's view managers with a prop map, then are measured and laid out 1000 px wide with unbounded
 * height. Top-level helpers fake touches and advance the main looper.
 */
package com.swmansion.enriched.markdown

import android.os.Looper
import android.view.MotionEvent
import android.view.View
import com.facebook.react.ReactApplication
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.runtime.ReactHostImpl
import com.facebook.react.uimanager.ThemedReactContext
import com.facebook.react.uimanager.UIManagerHelper
import com.facebook.react.uimanager.ViewManager
import com.facebook.react.uimanager.events.Event
import java.time.Duration
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Reaches the markdown view managers as the app does, and listens to their events as JS would. */
class MarkdownHost {
  val events = mutableListOf<Event<*>>()
  val context: ThemedReactContext
  private val host = (RuntimeEnvironment.getApplication() as ReactApplication).reactHost as ReactHostImpl

  init {
    // The host must be started before currentReactContext is read; that context is asserted
    // non-null.
    host.start()
    val reactContext = host.currentReactContext!!
    context = ThemedReactContext(reactContext as com.facebook.react.bridge.ReactApplicationContext, reactContext, "main", 11)
    UIManagerHelper.getEventDispatcher(context).addListener { events += it }
  }

  @Suppress("UNCHECKED_CAST")
  fun <T : View> manager(name: String) = host.getViewManager(name) as ViewManager<T, *>

  /** Creates the view with its props, as the renderer does, and lays it out 1000 px wide. */
  fun <T : View> create(name: String, tag: Int, vararg props: Pair<String, Any?>): T =
    layOut(manager<T>(name).createView(tag, context, JavaOnlyMap.from(mapOf(*props))))

  fun <T : View> layOut(view: T): T {
    // Existing layout params are kept; the exact 1000 px width spec applies either way.
    if (view.layoutParams == null) view.layoutParams = android.view.ViewGroup.LayoutParams(1000, android.view.ViewGroup.LayoutParams.WRAP_CONTENT)
    view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
    view.layout(0, 0, 1000, view.measuredHeight)
    return view
  }

  fun payloads(name: String) = events.filter { it.eventName == name }.map { it.eventPayload?.toHashMap() }
}

/**
 * Calls onTouchEvent directly, skipping dispatchTouchEvent and any OnTouchListener; both event
 * times are 0.
 */
fun touch(view: View, action: Int, x: Float, y: Float): Boolean =
  MotionEvent.obtain(0, 0, action, x, y, 0).let { view.onTouchEvent(it) }

fun tap(view: View, x: Float, y: Float) {
  touch(view, MotionEvent.ACTION_DOWN, x, y)
  touch(view, MotionEvent.ACTION_UP, x, y)
}

/**
 * Advances the main looper's clock, running tasks that fall due within it.
 */
fun idle(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
