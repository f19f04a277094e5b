// Stand-in for React Native's com.facebook.react.bridge.AssertionException.
package com.facebook.react.bridge;

public class AssertionException extends RuntimeException {
  public AssertionException(String detailMessage) {
    super(detailMessage);
  }
}
