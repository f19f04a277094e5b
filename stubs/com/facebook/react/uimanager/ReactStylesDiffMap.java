// Stand-in for React Native's com.facebook.react.uimanager.ReactStylesDiffMap: the props that changed.
package com.facebook.react.uimanager;

import com.facebook.react.bridge.ReadableMap;

public class ReactStylesDiffMap {
  /**
   * The props are dropped here; React Native keeps them and offers typed getters.
   */
  public ReactStylesDiffMap(ReadableMap props) {}
}
