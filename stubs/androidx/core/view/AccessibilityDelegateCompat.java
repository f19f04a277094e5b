// Stand-in for androidx.core.view.AccessibilityDelegateCompat: a view's accessibility delegate whose
// platform bridge hands node building and the node provider to the compat callbacks.
package androidx.core.view;

import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.core.view.accessibility.AccessibilityNodeProviderCompat;

public class AccessibilityDelegateCompat {
  /**
   * Only node building and the provider are bridged; AndroidX's bridge also forwards events and
   * actions to the compat delegate.
   */
  private final View.AccessibilityDelegate bridge =
      new View.AccessibilityDelegate() {
        @Override
        public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
          super.onInitializeAccessibilityNodeInfo(host, info);
          AccessibilityDelegateCompat.this.onInitializeAccessibilityNodeInfo(
              host, AccessibilityNodeInfoCompat.wrap(info));
        }

        @Override
        public AccessibilityNodeProvider getAccessibilityNodeProvider(View host) {
          AccessibilityNodeProviderCompat provider =
              AccessibilityDelegateCompat.this.getAccessibilityNodeProvider(host);
          return provider == null ? null : provider.getProvider();
        }
      };

  View.AccessibilityDelegate getBridge() {
    return bridge;
  }

  public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {}

  public AccessibilityNodeProviderCompat getAccessibilityNodeProvider(View host) {
    return null;
  }
}
