// Stand-in for React Native's com.facebook.react.runtime.ReactHostImpl. There is no JS engine: start()
// creates the React context and, from each package, the native modules and view managers, as React
// Native does; a caller reaches a module by its JS name (getCurrentReactContext().getNativeModule)
// and a view manager with getViewManager.
package com.facebook.react.runtime;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import com.facebook.react.ReactHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.interfaces.TaskInterface;
import com.facebook.react.uimanager.ViewManager;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ReactHostImpl implements ReactHost {
  private final Context context;
  private final List<ReactPackage> packages;
  private final Map<String, ViewManager> viewManagers = new LinkedHashMap<>();
  private ReactApplicationContext reactContext;

  public ReactHostImpl(Context context, List<ReactPackage> packages) {
    this.context = context;
    this.packages = new ArrayList<>(packages);
  }

  @Override
  public synchronized TaskInterface<Void> start() {
    if (reactContext == null) {
      try {
        ReactApplicationContext created = new ReactApplicationContext(context);
        List<NativeModule> modules = new ArrayList<>();
        for (ReactPackage reactPackage : packages) {
          modules.addAll(reactPackage.createNativeModules(created));
          for (ViewManager manager : reactPackage.createViewManagers(created)) {
            viewManagers.put(manager.getName(), manager);
          }
        }
        for (NativeModule module : modules) created.registerNativeModule(module);
        for (NativeModule module : modules) module.initialize();
        reactContext = created;
      } catch (Exception e) {
        return DoneTask.failed(e);
      }
    }
    return DoneTask.done();
  }

  @Override
  public synchronized ReactContext getCurrentReactContext() {
    return reactContext;
  }

  public synchronized ViewManager getViewManager(String name) {
    return viewManagers.get(name);
  }

  @Override
  public void onHostResume(Activity activity) {
    ReactContext current = getCurrentReactContext();
    if (current != null) current.onHostResume(activity);
  }

  @Override
  public void onHostPause(Activity activity) {
    ReactContext current = getCurrentReactContext();
    if (current != null) current.onHostPause();
  }

  /**
   * This stub's body is empty; React Native's ReactHostImpl moves the current React context into
   * its host-destroyed lifecycle state here.
   */
  @Override
  public void onHostDestroy(Activity activity) {}

  /** There is no JS back handler: the press goes to the activity's default. */
  @Override
  public boolean onBackPressed() {
    return false;
  }

  /** A VIEW intent's URI goes to JS as the "url" event, as Linking receives it. */
  @Override
  public void onNewIntent(Intent intent) {
    ReactContext current = getCurrentReactContext();
    Uri uri = intent.getData();
    if (current != null && uri != null && Intent.ACTION_VIEW.equals(intent.getAction())) {
      WritableMap event = Arguments.createMap();
      event.putString("url", uri.toString());
      current.emitDeviceEvent("url", event);
    }
  }

  @Override
  public synchronized TaskInterface<Void> destroy(String reason, Exception ex) {
    if (reactContext != null) reactContext.destroy();
    reactContext = null;
    viewManagers.clear();
    return DoneTask.done();
  }

  /** A task that has already finished. */
  private static final class DoneTask implements TaskInterface<Void> {
    private final Exception error;

    private DoneTask(Exception error) {
      this.error = error;
    }

    static DoneTask done() {
      return new DoneTask(null);
    }

    static DoneTask failed(Exception error) {
      return new DoneTask(error);
    }

    @Override
    public void waitForCompletion() {}

    @Override
    public Void getResult() {
      return null;
    }

    @Override
    public Exception getError() {
      return error;
    }

    @Override
    public boolean isCompleted() {
      // A failed task reports not completed in this stub, whereas React Native's Bolts-based tasks
      // report completed once faulted.
      return error == null;
    }

    @Override
    public boolean isCancelled() {
      return false;
    }

    @Override
    public boolean isFaulted() {
      return error != null;
    }
  }
}
