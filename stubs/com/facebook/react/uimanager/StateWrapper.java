// Stand-in for React Native's com.facebook.react.uimanager.StateWrapper: the shared state of a
// Fabric view.
package com.facebook.react.uimanager;

import com.facebook.react.bridge.WritableMap;

public interface StateWrapper {
  void updateState(WritableMap map);
}
