// Stand-in for androidx.customview.widget.ExploreByTouchHelper: exposes a view's virtual children to
// accessibility services. Nodes are really built from the subclass's callbacks (host node with its
// children, each child with its source, parent, bounds and focus state), as AndroidX does.
package androidx.customview.widget;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.core.view.accessibility.AccessibilityNodeProviderCompat;
import java.util.ArrayList;
import java.util.List;

public abstract class ExploreByTouchHelper extends AccessibilityDelegateCompat {
  public static final int INVALID_ID = Integer.MIN_VALUE;
  public static final int HOST_ID = View.NO_ID;
  private static final Rect INVALID_BOUNDS =
      new Rect(Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE);

  private final View host;
  private final AccessibilityManager manager;
  private int focusedVirtualViewId = INVALID_ID;
  private int hoveredVirtualViewId = INVALID_ID;
  private NodeProvider provider;

  public ExploreByTouchHelper(View host) {
    this.host = host;
    this.manager = (AccessibilityManager) host.getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
    host.setFocusable(true);
    if (host.getImportantForAccessibility() == View.IMPORTANT_FOR_ACCESSIBILITY_AUTO) {
      host.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
    }
  }

  protected abstract int getVirtualViewAt(float x, float y);

  protected abstract void getVisibleVirtualViews(List<Integer> virtualViewIds);

  protected abstract void onPopulateNodeForVirtualView(int virtualViewId, AccessibilityNodeInfoCompat node);

  protected abstract boolean onPerformActionForVirtualView(int virtualViewId, int action, Bundle arguments);

  protected void onPopulateNodeForHost(AccessibilityNodeInfoCompat node) {}

  @Override
  public AccessibilityNodeProviderCompat getAccessibilityNodeProvider(View host) {
    if (provider == null) provider = new NodeProvider();
    return provider;
  }

  @Override
  public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
    onPopulateNodeForHost(info);
  }

  /** Moves the hovered virtual view as touch exploration does; true while one is hovered. */
  public final boolean dispatchHoverEvent(MotionEvent event) {
    if (!manager.isEnabled() || !manager.isTouchExplorationEnabled()) return false;
    switch (event.getAction()) {
      case MotionEvent.ACTION_HOVER_MOVE:
      case MotionEvent.ACTION_HOVER_ENTER:
        int id = getVirtualViewAt(event.getX(), event.getY());
        updateHovered(id);
        return id != INVALID_ID;
      case MotionEvent.ACTION_HOVER_EXIT:
        if (hoveredVirtualViewId == INVALID_ID) return false;
        updateHovered(INVALID_ID);
        return true;
      default:
        return false;
    }
  }

  /** Enter or the centre key clicks the focused virtual view. */
  public final boolean dispatchKeyEvent(KeyEvent event) {
    int code = event.getKeyCode();
    // Acts on key-up and on accessibility focus; AndroidX clicks its separate keyboard-focused
    // virtual view on key-down without repeat, and also moves that focus with arrows and tab.
    if (event.getAction() != KeyEvent.ACTION_UP || focusedVirtualViewId == INVALID_ID) return false;
    if (code != KeyEvent.KEYCODE_ENTER && code != KeyEvent.KEYCODE_DPAD_CENTER) return false;
    return onPerformActionForVirtualView(focusedVirtualViewId, AccessibilityNodeInfo.ACTION_CLICK, null);
  }

  public final void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
    // Clears accessibility focus on loss and does nothing on gain; AndroidX clears and moves its
    // keyboard focus here instead.
    if (!gainFocus) clearFocus();
  }

  public final void invalidateRoot() {
    sendEvent(HOST_ID, AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED);
  }

  private void updateHovered(int id) {
    if (hoveredVirtualViewId == id) return;
    int previous = hoveredVirtualViewId;
    hoveredVirtualViewId = id;
    sendEvent(id, AccessibilityEvent.TYPE_VIEW_HOVER_ENTER);
    sendEvent(previous, AccessibilityEvent.TYPE_VIEW_HOVER_EXIT);
  }

  private void clearFocus() {
    // No redraw here, unlike AndroidX, which invalidates the host when it clears accessibility
    // focus.
    int previous = focusedVirtualViewId;
    focusedVirtualViewId = INVALID_ID;
    sendEvent(previous, AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUS_CLEARED);
  }

  private void sendEvent(int virtualViewId, int type) {
    if (virtualViewId == INVALID_ID || !manager.isEnabled() || host.getParent() == null) return;
    // Events carry only package and source; AndroidX also copies a child's text, description,
    // class and state into them.
    AccessibilityEvent event = new AccessibilityEvent(type);
    event.setPackageName(host.getContext().getPackageName());
    event.setSource(host, virtualViewId);
    host.getParent().requestSendAccessibilityEvent(host, event);
  }

  private AccessibilityNodeInfoCompat createHostNode() {
    AccessibilityNodeInfo info = AccessibilityNodeInfo.obtain(host);
    host.onInitializeAccessibilityNodeInfo(info);
    List<Integer> ids = new ArrayList<>();
    getVisibleVirtualViews(ids);
    for (Integer id : ids) info.addChild(host, id);
    return AccessibilityNodeInfoCompat.wrap(info);
  }

  private AccessibilityNodeInfoCompat createChildNode(int virtualViewId) {
    AccessibilityNodeInfo info = AccessibilityNodeInfo.obtain();
    AccessibilityNodeInfoCompat node = AccessibilityNodeInfoCompat.wrap(info);
    info.setEnabled(true);
    info.setFocusable(true);
    info.setClassName("android.view.View");
    info.setBoundsInParent(INVALID_BOUNDS);
    onPopulateNodeForVirtualView(virtualViewId, node);
    if (info.getText() == null && info.getContentDescription() == null) {
      throw new RuntimeException("Callbacks must add text or a content description in populateNodeForVirtualViewId()");
    }
    Rect bounds = new Rect();
    info.getBoundsInParent(bounds);
    if (bounds.equals(INVALID_BOUNDS)) {
      throw new RuntimeException("Callbacks must set parent bounds in populateNodeForVirtualViewId()");
    }
    info.setPackageName(host.getContext().getPackageName());
    info.setSource(host, virtualViewId);
    info.setParent(host);
    boolean focused = focusedVirtualViewId == virtualViewId;
    info.setAccessibilityFocused(focused);
    info.addAction(focused
        ? AccessibilityNodeInfo.AccessibilityAction.ACTION_CLEAR_ACCESSIBILITY_FOCUS
        : AccessibilityNodeInfo.AccessibilityAction.ACTION_ACCESSIBILITY_FOCUS);
    int[] location = new int[2];
    host.getLocationOnScreen(location);
    // Screen bounds always come from parent bounds, and visibility from a non-empty size; AndroidX
    // keeps screen bounds the callbacks set and clips against the host's visible area.
    bounds.offset(location[0] - host.getScrollX(), location[1] - host.getScrollY());
    info.setBoundsInScreen(bounds);
    info.setVisibleToUser(!bounds.isEmpty());
    return node;
  }

  private boolean performAction(int virtualViewId, int action, Bundle arguments) {
    if (virtualViewId == HOST_ID) return host.performAccessibilityAction(action, arguments);
    switch (action) {
      // Focus is granted even without touch exploration, unlike AndroidX, which refuses it then.
      case AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS:
        if (focusedVirtualViewId == virtualViewId) return false;
        clearFocus();
        focusedVirtualViewId = virtualViewId;
        host.invalidate();
        sendEvent(virtualViewId, AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
        return true;
      case AccessibilityNodeInfo.ACTION_CLEAR_ACCESSIBILITY_FOCUS:
        if (focusedVirtualViewId != virtualViewId) return false;
        clearFocus();
        return true;
      default:
        return onPerformActionForVirtualView(virtualViewId, action, arguments);
    }
  }

  private final class NodeProvider extends AccessibilityNodeProviderCompat {
    @Override
    public AccessibilityNodeInfoCompat createAccessibilityNodeInfo(int virtualViewId) {
      return virtualViewId == HOST_ID ? createHostNode() : createChildNode(virtualViewId);
    }

    @Override
    public boolean performAction(int virtualViewId, int action, Bundle arguments) {
      return ExploreByTouchHelper.this.performAction(virtualViewId, action, arguments);
    }
  }
}
