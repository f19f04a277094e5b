/*
 * Declares the setters a view manager must implement to receive this component's props, one per
 * prop, each taking the target view and its value; the x, y, width and height values arrive as
 * Dynamic so their type can be checked at runtime.
 */
package app.svg;

import android.view.View;

import com.facebook.react.bridge.Dynamic;
import com.facebook.react.uimanager.ViewManagerWithGeneratedInterface;

public interface FeGaussianBlurManager extends ViewManagerWithGeneratedInterface {
  void setEdgeMode(View view, String value);
  void setStdDeviationX(View view, float value);
  void setStdDeviationY(View view, float value);
  void setIn1(View view, String value);
  void setResult(View view, String value);
  void setX(View view, Dynamic value);
  void setY(View view, Dynamic value);
  void setWidth(View view, Dynamic value);
  void setHeight(View view, Dynamic value);
}
