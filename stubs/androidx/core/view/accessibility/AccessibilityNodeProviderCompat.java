// Stand-in for androidx.core.view.accessibility.AccessibilityNodeProviderCompat: builds virtual
// nodes and performs their actions, seen by the platform as an AccessibilityNodeProvider.
package androidx.core.view.accessibility;

import android.os.Bundle;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;

public class AccessibilityNodeProviderCompat {
  /**
   * Only node creation and actions reach the compat side; AndroidX's bridge also forwards text
   * search, focus lookup and extra data.
   */
  private final AccessibilityNodeProvider provider =
      new AccessibilityNodeProvider() {
        @Override
        public AccessibilityNodeInfo createAccessibilityNodeInfo(int virtualViewId) {
          AccessibilityNodeInfoCompat node =
              AccessibilityNodeProviderCompat.this.createAccessibilityNodeInfo(virtualViewId);
          return node == null ? null : node.unwrap();
        }

        @Override
        public boolean performAction(int virtualViewId, int action, Bundle arguments) {
          return AccessibilityNodeProviderCompat.this.performAction(virtualViewId, action, arguments);
        }
      };

  public AccessibilityNodeProvider getProvider() {
    return provider;
  }

  public AccessibilityNodeInfoCompat createAccessibilityNodeInfo(int virtualViewId) {
    return null;
  }

  public boolean performAction(int virtualViewId, int action, Bundle arguments) {
    return false;
  }
}
