// Stand-in for React Native's com.facebook.react.uimanager.ViewManager: creates a view of one JS
// component and sets its props through the delegate, as the renderer does.
package com.facebook.react.uimanager;

import android.view.View;
import com.facebook.react.bridge.BaseJavaModule;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;

public abstract class ViewManager<T extends View, C> extends BaseJavaModule {
  @Override
  public abstract String getName();

  protected abstract T createViewInstance(ThemedReactContext reactContext);

  protected ViewManagerDelegate<T> getDelegate() {
    return null;
  }

  protected void addEventEmitters(ThemedReactContext reactContext, T view) {}

  protected void onAfterUpdateTransaction(T view) {}

  public void onDropViewInstance(T view) {}

  /** Sets the Fabric state of a view, which it updates to ask for a new measure. */
  public Object updateState(T view, ReactStylesDiffMap props, StateWrapper stateWrapper) {
    return null;
  }

  /** Measures a view's content for Yoga, in pixels in and dp out, packed by YogaMeasureOutput. */
  public long measure(
      android.content.Context context,
      ReadableMap localData,
      ReadableMap props,
      ReadableMap state,
      float width,
      com.facebook.yoga.YogaMeasureMode widthMode,
      float height,
      com.facebook.yoga.YogaMeasureMode heightMode,
      float[] attachmentsPositions) {
    return 0;
  }

  /** Creates the view with its React tag, sets the initial props and finishes the transaction. */
  public T createView(int reactTag, ThemedReactContext reactContext, ReadableMap props) {
    T view = createViewInstance(reactContext);
    view.setId(reactTag);
    addEventEmitters(reactContext, view);
    if (props != null) updateProperties(view, props);
    return view;
  }

  /** Sets each prop of the map through the delegate, then ends the update transaction. */
  public void updateProperties(T view, ReadableMap props) {
    ViewManagerDelegate<T> delegate = getDelegate();
    ReadableMapKeySetIterator keys = props.keySetIterator();
    while (keys.hasNextKey()) {
      String key = keys.nextKey();
      Object value;
      switch (props.getType(key)) {
        case Null: value = null; break;
        case Boolean: value = props.getBoolean(key); break;
        case Number: value = props.getDouble(key); break;
        case String: value = props.getString(key); break;
        case Map: value = props.getMap(key); break;
        default: value = props.getArray(key); break;
      }
      // With no delegate the prop is dropped in this stub; React Native then falls back to the
      // view manager's @ReactProp setters.
      if (delegate != null) delegate.setProperty(view, key, value);
    }
    onAfterUpdateTransaction(view);
  }
}
