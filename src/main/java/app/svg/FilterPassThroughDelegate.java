/*
 * A delegate that declares no props of its own, so every update is handled by
 * BaseViewManagerDelegate.
 */
package app.svg;

import android.view.View;

import com.facebook.react.uimanager.BaseViewManager;
import com.facebook.react.uimanager.BaseViewManagerDelegate;

public class FilterPassThroughDelegate extends BaseViewManagerDelegate {
  public FilterPassThroughDelegate(BaseViewManager viewManager) {
    super(viewManager);
  }

  @Override
  public void setProperty(View view, String propName, Object value) {
    // The switch holds only a default branch, so each prop name, whatever it is, reaches
    // super.setProperty unchanged.
    switch (propName) {
      default:
        super.setProperty(view, propName, value);
        break;
    }
  }
}
