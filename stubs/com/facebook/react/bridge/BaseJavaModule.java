// Stand-in for React Native's com.facebook.react.bridge.BaseJavaModule.
package com.facebook.react.bridge;

public abstract class BaseJavaModule implements NativeModule {
  private final ReactApplicationContext reactApplicationContext;

  public BaseJavaModule() {
    this(null);
  }

  public BaseJavaModule(ReactApplicationContext reactContext) {
    reactApplicationContext = reactContext;
  }

  /**
   * Returns null when the module was built without a context; React Native asserts that it is not
   * null.
   */
  protected final ReactApplicationContext getReactApplicationContext() {
    return reactApplicationContext;
  }
}
