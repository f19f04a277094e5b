// Stand-in for React Native's com.facebook.react.uimanager.BaseViewManager: the props every view
// has.
package com.facebook.react.uimanager;

import android.view.View;

public abstract class BaseViewManager<T extends View, C> extends ViewManager<T, C> {
  public void setBackgroundColor(T view, int backgroundColor) {
    view.setBackgroundColor(backgroundColor);
  }

  public void setOpacity(T view, float opacity) {
    view.setAlpha(opacity);
  }

  /**
   * Sets only the plain tag; React Native also sets a keyed tag.
   */
  public void setTestId(T view, String testId) {
    view.setTag(testId);
  }

  public void setAccessibilityLabel(T view, String accessibilityLabel) {
    view.setContentDescription(accessibilityLabel);
  }
}
