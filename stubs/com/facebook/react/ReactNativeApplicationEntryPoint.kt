// Stand-in for React Native's com.facebook.react.ReactNativeApplicationEntryPoint: loads the
// native libraries before any React work. There are none here; it records that loading ran.
package com.facebook.react

import android.content.Context

object ReactNativeApplicationEntryPoint {
  @JvmStatic var isLoaded: Boolean = false
    private set

  @JvmStatic
  fun loadReactNative(context: Context) {
    // Only sets isLoaded and loads no native library, unlike React Native.
    isLoaded = true
  }
}
