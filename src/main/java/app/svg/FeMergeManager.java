/*
 * Declares the setters a view manager must implement for this component's props; FeMergeDelegate
 * casts its manager to this type and calls these methods by prop name.
 */
package app.svg;

import android.view.View;

import com.facebook.react.bridge.Dynamic;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.uimanager.ViewManagerWithGeneratedInterface;

public interface FeMergeManager extends ViewManagerWithGeneratedInterface {
  void setResult(View view, String value);
  /**
   * The array may be null when the prop is cleared.
   */
  void setNodes(View view, ReadableArray value);
  void setX(View view, Dynamic value);
  void setY(View view, Dynamic value);
  void setWidth(View view, Dynamic value);
  void setHeight(View view, Dynamic value);
}
