/*
 * Dispatches each prop update by name to the matching FeOffsetManager setter, wrapping length-like
 * values in Dynamic; unknown names fall through to the base delegate.
 */
package app.svg;

import android.view.View;

import com.facebook.react.bridge.DynamicFromObject;
import com.facebook.react.uimanager.BaseViewManager;
import com.facebook.react.uimanager.BaseViewManagerDelegate;

public class FeOffsetDelegate extends BaseViewManagerDelegate {
  public FeOffsetDelegate(BaseViewManager viewManager) {
    super(viewManager);
  }

  /**
   * The wrapped manager must implement FeOffsetManager; otherwise the casts below throw for every
   * recognised prop.
   */
  @Override
  public void setProperty(View view, String propName, Object value) {
    switch (propName) {
      case "in1":
        ((FeOffsetManager) mViewManager).setIn1(view, value == null ? null : (String) value);
        break;
      case "dx":
        ((FeOffsetManager) mViewManager).setDx(view, new DynamicFromObject(value));
        break;
      case "dy":
        ((FeOffsetManager) mViewManager).setDy(view, new DynamicFromObject(value));
        break;
      case "result":
        ((FeOffsetManager) mViewManager).setResult(view, value == null ? null : (String) value);
        break;
      case "x":
        ((FeOffsetManager) mViewManager).setX(view, new DynamicFromObject(value));
        break;
      case "y":
        ((FeOffsetManager) mViewManager).setY(view, new DynamicFromObject(value));
        break;
      case "width":
        ((FeOffsetManager) mViewManager).setWidth(view, new DynamicFromObject(value));
        break;
      case "height":
        ((FeOffsetManager) mViewManager).setHeight(view, new DynamicFromObject(value));
        break;
      default:
        super.setProperty(view, propName, value);
        break;
    }
  }
}
