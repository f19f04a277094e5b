// Stand-in for React Native's com.facebook.react.ReactHost: the bridgeless React instance's host.
package com.facebook.react;

import android.app.Activity;
import android.content.Intent;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.interfaces.TaskInterface;

public interface ReactHost {
  TaskInterface<Void> start();

  ReactContext getCurrentReactContext();

  void onHostResume(Activity activity);

  void onHostPause(Activity activity);

  void onHostDestroy(Activity activity);

  boolean onBackPressed();

  void onNewIntent(Intent intent);

  TaskInterface<Void> destroy(String reason, Exception ex);
}
