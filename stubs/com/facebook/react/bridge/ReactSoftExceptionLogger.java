// Stand-in for React Native's com.facebook.react.bridge.ReactSoftExceptionLogger: soft exceptions
// are logged and the app goes on.
package com.facebook.react.bridge;

import android.util.Log;

public final class ReactSoftExceptionLogger {
  private ReactSoftExceptionLogger() {}

  public static void logSoftException(String category, Throwable cause) {
    // Only logs; React Native also notifies its registered soft-exception listeners.
    Log.e(category, "Unhandled SoftException", cause);
  }
}
