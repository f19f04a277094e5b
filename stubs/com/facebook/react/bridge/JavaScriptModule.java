// Stand-in for React Native's com.facebook.react.bridge.JavaScriptModule.
package com.facebook.react.bridge;

public interface JavaScriptModule {}
