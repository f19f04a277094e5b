// Stand-in for React Native's com.facebook.react.uimanager.ReactStylesDiffMap: the props that changed.
package com.facebook.react.uimanager;

import com.facebook.react.bridge.ReadableMap;

public class ReactStylesDiffMap {
  final ReadableMap mBackingMap;

  public ReactStylesDiffMap(ReadableMap props) {
    mBackingMap = props;
  }

  public ReadableMap getBackingMap() {
    return mBackingMap;
  }
}
