/*
 * Turns touches on a TextView into checkbox taps. On ACTION_DOWN it asks TaskListSpans.hitTest for
 * a task under the finger and, if one is found, records the point and keeps the hit pending. A
 * MOVE beyond the touch slop or a CANCEL drops the pending hit. An UP still within slop passes the
 * hit's index, checked state and text to the listener. The return value tells the caller whether
 * this handler has claimed the gesture.
 */
package tasklist;

import kotlin.jvm.functions.Function3;

import kotlin.jvm.internal.Intrinsics;

import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.TextView;

import kotlin.Lazy;

import kotlin.LazyKt;

public final class TaskListTouchHandler {
    /**
     * This may be null, in which case taps are consumed but nothing is notified. It is invoked
     * with (Integer taskIndex, Boolean checked, String itemText).
     */
    private Function3 listener;
    private float downX;
    private float downY;
    /**
     * This is non-null only between an accepted DOWN and the UP, CANCEL or slop-exceeding MOVE
     * that ends the gesture.
     */
    private TaskListHitTestResult pendingHit;
    private final TextView textView;
    /**
     * The slop is read from ViewConfiguration once, on first use, in pixels scaled for the view's
     * display.
     */
    private final Lazy touchSlop = LazyKt.lazy(() -> scaledTouchSlop(this));

    public TaskListTouchHandler(TextView textView) {
        Intrinsics.checkNotNullParameter(textView, "textView");
        this.textView = textView;
    }

    private final int getTouchSlop() {
        return ((Number) this.touchSlop.getValue()).intValue();
    }

    private static final int scaledTouchSlop(TaskListTouchHandler handler) {
        return ViewConfiguration.get(handler.textView.getContext()).getScaledTouchSlop();
    }

    public final Function3 getListener() {
        return this.listener;
    }

    public final boolean onTouchEvent(MotionEvent event) {
        Intrinsics.checkNotNullParameter(event, "event");
        TaskListHitTestResult hit;
        int actionMasked = event.getActionMasked();
        if (actionMasked != MotionEvent.ACTION_DOWN) {
            if (actionMasked != MotionEvent.ACTION_UP) {
                if (actionMasked != MotionEvent.ACTION_MOVE) {
                    if (actionMasked == MotionEvent.ACTION_CANCEL) {
                        this.pendingHit = null;
                    }
                } else if (this.pendingHit != null && isMovedBeyondSlop(event)) {
                    this.pendingHit = null;
                }
                // MOVE and other actions stay claimed only while a hit is still pending.
                return this.pendingHit != null;
            }
            TaskListHitTestResult releasedHit = this.pendingHit;
            if (releasedHit == null) {
                // With no pending hit the UP is not claimed, so other handlers can act on it.
                return false;
            }
            this.pendingHit = null;
            // Once a hit was pending, the UP is always claimed, but only a release within slop
            // notifies. For example, with slop 8 and a down at (100,100), an up at (105,109) has
            // dy 9, so nothing is notified and true is returned.
            if (!isMovedBeyondSlop(event)) {
                Function3 currentListener = this.listener;
                if (currentListener != null) {
                    currentListener.invoke(releasedHit.getTaskIndex(), releasedHit.getChecked(), releasedHit.getItemText());
                }
            }
            return true;
        }
        hit = TaskListSpans.INSTANCE.hitTest(this.textView, event.getX(), event.getY());
        if (hit == null) {
            // A touch outside any checkbox margin is declined at DOWN, so the rest of that gesture
            // is also returned false.
            return false;
        }
        this.downX = event.getX();
        this.downY = event.getY();
        this.pendingHit = hit;
        return true;
    }

    private final boolean isMovedBeyondSlop(MotionEvent event) {
        // Each axis is tested on its own with a strict greater-than, so a movement exactly equal
        // to the slop still counts as a tap.
        return Math.abs(event.getX() - this.downX) > getTouchSlop() || Math.abs(event.getY() - this.downY) > getTouchSlop();
    }

    public final void setListener(Function3 listener) {
        this.listener = listener;
    }
}
