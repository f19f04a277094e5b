// Stand-in for React Native's com.facebook.react.ReactActivityDelegate: starts the application's
// ReactHost for the activity, shows the root view and forwards lifecycle, back presses and new
// intents.
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

public class ReactActivityDelegate {
  private final Activity activity;
  private final String mainComponentName;

  public ReactActivityDelegate(Activity activity, String mainComponentName) {
    this.activity = activity;
    this.mainComponentName = mainComponentName;
  }

  protected ReactActivityDelegate() {
    this(null, null);
  }

  public String getMainComponentName() {
    return mainComponentName;
  }

  protected Activity getPlainActivity() {
    return activity;
  }

  public ReactHost getReactHost() {
    return ((ReactApplication) activity.getApplication()).getReactHost();
  }

  public void onCreate(Bundle savedInstanceState) {
    loadApp(getMainComponentName());
  }

  /**
   * The appKey is ignored: this stub starts the host and shows an empty FrameLayout, where React
   * Native mounts the named component's root view.
   */
  protected void loadApp(String appKey) {
    getReactHost().start();
    activity.setContentView(new FrameLayout(activity));
  }

  public void onResume() {
    getReactHost().onHostResume(activity);
  }

  public void onPause() {
    getReactHost().onHostPause(activity);
  }

  public void onDestroy() {
    getReactHost().onHostDestroy(activity);
  }

  public boolean onBackPressed() {
    return getReactHost().onBackPressed();
  }

  public boolean onNewIntent(android.content.Intent intent) {
    getReactHost().onNewIntent(intent);
    return true;
  }
}
