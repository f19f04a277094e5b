// Stand-in for React Native's com.facebook.react.ReactApplication: an application that owns a
// ReactHost.
package com.facebook.react;

public interface ReactApplication {
  ReactHost getReactHost();
}
