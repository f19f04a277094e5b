// Stand-in for React Native's com.facebook.react.uimanager.BaseViewManagerDelegate: sets the props
// that every view has and ignores the rest.
package com.facebook.react.uimanager;

import android.view.View;

public abstract class BaseViewManagerDelegate<T extends View, U extends BaseViewManager<T, ?>>
    implements ViewManagerDelegate<T> {
  protected final U mViewManager;

  public BaseViewManagerDelegate(U viewManager) {
    mViewManager = viewManager;
  }

  @Override
  public void setProperty(T view, String propName, Object value) {
    switch (propName) {
      case "backgroundColor":
        // Only a number is taken as a color here; React Native also converts platform color maps
        // through ColorPropConverter.
        mViewManager.setBackgroundColor(view, value == null ? 0 : ((Double) value).intValue());
        break;
      case "opacity":
        mViewManager.setOpacity(view, value == null ? 1f : ((Double) value).floatValue());
        break;
      case "testID":
        mViewManager.setTestId(view, (String) value);
        break;
      case "accessibilityLabel":
        mViewManager.setAccessibilityLabel(view, (String) value);
        break;
      default:
        break;
    }
  }
}
