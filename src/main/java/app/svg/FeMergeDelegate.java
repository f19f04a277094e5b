/*
 * Routes each prop update by name to the matching setter on the wrapped view manager. Names it
 * does not recognise go to the base delegate's setProperty.
 */
package app.svg;

import android.view.View;

import com.facebook.react.bridge.DynamicFromObject;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.uimanager.BaseViewManager;
import com.facebook.react.uimanager.BaseViewManagerDelegate;

public class FeMergeDelegate extends BaseViewManagerDelegate {
  public FeMergeDelegate(BaseViewManager viewManager) {
    super(viewManager);
  }

  /**
   * The manager given to the constructor must implement FeMergeManager, or every recognised prop
   * throws ClassCastException at the cast.
   */
  @Override
  public void setProperty(View view, String propName, Object value) {
    switch (propName) {
      case "result":
        ((FeMergeManager) mViewManager).setResult(view, value == null ? null : (String) value);
        break;
      case "nodes":
        ((FeMergeManager) mViewManager).setNodes(view, (ReadableArray) value);
        break;
      case "x":
        ((FeMergeManager) mViewManager).setX(view, new DynamicFromObject(value));
        break;
      case "y":
        ((FeMergeManager) mViewManager).setY(view, new DynamicFromObject(value));
        break;
      case "width":
        ((FeMergeManager) mViewManager).setWidth(view, new DynamicFromObject(value));
        break;
      case "height":
        ((FeMergeManager) mViewManager).setHeight(view, new DynamicFromObject(value));
        break;
      default:
        super.setProperty(view, propName, value);
        break;
    }
  }
}
