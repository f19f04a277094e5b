// Stand-in for androidx.core.view.accessibility.AccessibilityNodeInfoCompat: the setters the project
// calls, on the wrapped platform node (the role description goes in its extras, as AndroidX keeps it).
package androidx.core.view.accessibility;

import android.graphics.Rect;
import android.os.Build;
import android.view.accessibility.AccessibilityNodeInfo;

public class AccessibilityNodeInfoCompat {
  static final String ROLE_DESCRIPTION_KEY = "AccessibilityNodeInfo.roleDescription";

  private final AccessibilityNodeInfo info;

  private AccessibilityNodeInfoCompat(AccessibilityNodeInfo info) {
    this.info = info;
  }

  public static AccessibilityNodeInfoCompat wrap(AccessibilityNodeInfo info) {
    return new AccessibilityNodeInfoCompat(info);
  }

  public AccessibilityNodeInfo unwrap() {
    return info;
  }

  public void setText(CharSequence text) {
    info.setText(text);
  }

  public void setContentDescription(CharSequence description) {
    info.setContentDescription(description);
  }

  public void setFocusable(boolean focusable) {
    info.setFocusable(focusable);
  }

  /**
   * Below API 28 this does nothing, unlike AndroidX, which keeps the flag in the node's extras.
   */
  public void setScreenReaderFocusable(boolean focusable) {
    if (Build.VERSION.SDK_INT >= 28) info.setScreenReaderFocusable(focusable);
  }

  public void setClickable(boolean clickable) {
    info.setClickable(clickable);
  }

  /**
   * Below API 28 this does nothing, unlike AndroidX, which keeps the heading flag in the node's
   * extras.
   */
  public void setHeading(boolean heading) {
    if (Build.VERSION.SDK_INT >= 28) info.setHeading(heading);
  }

  public void setBoundsInParent(Rect bounds) {
    info.setBoundsInParent(bounds);
  }

  public void setRoleDescription(CharSequence roleDescription) {
    info.getExtras().putCharSequence(ROLE_DESCRIPTION_KEY, roleDescription);
  }

  public void setCollectionItemInfo(CollectionItemInfoCompat itemInfo) {
    info.setCollectionItemInfo(itemInfo == null ? null : itemInfo.info);
  }

  public void addAction(AccessibilityActionCompat action) {
    info.addAction(action.action);
  }

  public static class AccessibilityActionCompat {
    public static final AccessibilityActionCompat ACTION_CLICK =
        new AccessibilityActionCompat(AccessibilityNodeInfo.AccessibilityAction.ACTION_CLICK);

    final AccessibilityNodeInfo.AccessibilityAction action;

    AccessibilityActionCompat(AccessibilityNodeInfo.AccessibilityAction action) {
      this.action = action;
    }
  }

  public static class CollectionItemInfoCompat {
    final AccessibilityNodeInfo.CollectionItemInfo info;

    private CollectionItemInfoCompat(AccessibilityNodeInfo.CollectionItemInfo info) {
      this.info = info;
    }

    public static CollectionItemInfoCompat obtain(
        int rowIndex, int rowSpan, int columnIndex, int columnSpan, boolean heading, boolean selected) {
      return new CollectionItemInfoCompat(
          AccessibilityNodeInfo.CollectionItemInfo.obtain(
              rowIndex, rowSpan, columnIndex, columnSpan, heading, selected));
    }
  }
}
