/*
 * Bridges touch and link events from native views to React Native. Two methods stop ancestors from
 * intercepting a touch and report that a native gesture began, one of them only while a
 * SpoilerMovementMethod reports an active press; releaseParentIntercept lets ancestors intercept
 * again once that press is over. sendLinkPress and sendLinkLongPress dispatch link events carrying
 * the URL to the view's React tag.
 */
package app.spoiler;

import android.content.Context;
import android.text.method.MovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.TextView;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.uimanager.UIManagerHelper;
import com.facebook.react.uimanager.events.NativeGestureUtil;
import com.facebook.react.uimanager.events.EventDispatcher;

import kotlin.jvm.internal.Intrinsics;
import linkevents.LinkLongPressEvent;
import linkevents.LinkPressEvent;

public abstract class TouchInterceptHelper {

    /**
     * Keeps the parent views from intercepting this touch and reports the start of a native gesture.
     */
    public static final void dispatchTouchDisallowingIntercept(View view, MotionEvent event) {
        Intrinsics.checkNotNullParameter(view, "<this>");
        Intrinsics.checkNotNullParameter(event, "event");
        ViewParent parent = view.getParent();
        if (parent != null) {
            // requestDisallowInterceptTouchEvent(true) is passed up the parent chain, so scroll
            // views and other ancestors leave the rest of this gesture to the view.
            parent.requestDisallowInterceptTouchEvent(true);
        }
        // notifyNativeGestureStarted makes React Native cancel the JavaScript touch for this
        // gesture, because the native view now owns it.
        NativeGestureUtil.notifyNativeGestureStarted(view, event);
    }

    /**
     * Same as above, but only while the spoiler movement method of the text view has an active press.
     */
    public static final void dispatchTextViewTouch(TextView view, MotionEvent event) {
        Intrinsics.checkNotNullParameter(view, "<this>");
        Intrinsics.checkNotNullParameter(event, "event");
        MovementMethod method = view.getMovementMethod();
        // Without an active spoiler press nothing is changed, so ancestors may still intercept the
        // touch, for example to scroll.
        if (method instanceof SpoilerMovementMethod && ((SpoilerMovementMethod) method).isPressActive()) {
            ViewParent parent = view.getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(true);
            }
            NativeGestureUtil.notifyNativeGestureStarted(view, event);
        }
    }

    public static final void sendLinkPress(View view, String url) {
        Intrinsics.checkNotNullParameter(view, "<this>");
        Intrinsics.checkNotNullParameter(url, "url");
        Context context = view.getContext();
        // A view whose context is not a ReactContext sends no event at all.
        ReactContext reactContext = context instanceof ReactContext ? (ReactContext) context : null;
        if (reactContext != null) {
            // Surface id and view id tell React Native which mounted component the event belongs
            // to; when no dispatcher exists for the tag, the event is dropped.
            int surfaceId = UIManagerHelper.getSurfaceId(reactContext);
            EventDispatcher eventDispatcher = UIManagerHelper.getEventDispatcherForReactTag(reactContext, view.getId());
            if (eventDispatcher != null) {
                eventDispatcher.dispatchEvent(new LinkPressEvent(surfaceId, view.getId(), url));
            }
        }
    }

    public static final void sendLinkLongPress(View view, String url) {
        Intrinsics.checkNotNullParameter(view, "<this>");
        Intrinsics.checkNotNullParameter(url, "url");
        Context context = view.getContext();
        ReactContext reactContext = context instanceof ReactContext ? (ReactContext) context : null;
        if (reactContext != null) {
            // Same routing as sendLinkPress; only the event type differs.
            int surfaceId = UIManagerHelper.getSurfaceId(reactContext);
            EventDispatcher eventDispatcher = UIManagerHelper.getEventDispatcherForReactTag(reactContext, view.getId());
            if (eventDispatcher != null) {
                eventDispatcher.dispatchEvent(new LinkLongPressEvent(surfaceId, view.getId(), url));
            }
        }
    }

    public static final void releaseParentIntercept(TextView view) {
        Intrinsics.checkNotNullParameter(view, "<this>");
        MovementMethod method = view.getMovementMethod();
        // Counterpart of dispatchTextViewTouch: once the spoiler press is no longer active,
        // ancestors may intercept again, while other movement methods leave the flag untouched.
        if (method instanceof SpoilerMovementMethod && !((SpoilerMovementMethod) method).isPressActive()) {
            ViewParent parent = view.getParent();
            if (parent != null) {
                parent.requestDisallowInterceptTouchEvent(false);
            }
        }
    }
}
