/*
 * Declares the setters a view manager must implement for this component's props; FeOffsetDelegate
 * calls each one after matching the prop name.
 */
package app.svg;

import android.view.View;

import com.facebook.react.bridge.Dynamic;
import com.facebook.react.uimanager.ViewManagerWithGeneratedInterface;

public interface FeOffsetManager extends ViewManagerWithGeneratedInterface {
  void setIn1(View view, String value);
  /**
   * Offsets arrive as Dynamic, so implementations must check the value's type before reading it.
   */
  void setDx(View view, Dynamic value);
  void setDy(View view, Dynamic value);
  void setResult(View view, String value);
  void setX(View view, Dynamic value);
  void setY(View view, Dynamic value);
  void setWidth(View view, Dynamic value);
  void setHeight(View view, Dynamic value);
}
