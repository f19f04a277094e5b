// Stand-in for React Native's com.facebook.react.bridge.JSApplicationCausedNativeException.
package com.facebook.react.bridge;

public class JSApplicationCausedNativeException extends RuntimeException {
  public JSApplicationCausedNativeException(String detailMessage) {
    super(detailMessage);
  }
}
