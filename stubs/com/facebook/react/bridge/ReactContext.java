// Stand-in for React Native's com.facebook.react.bridge.ReactContext. It holds the native modules
// that the host created, the message queue threads, the lifecycle listeners and the current
// activity; events sent to JS go to the listeners added with addDeviceEventListener (the JS side).
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import com.facebook.react.bridge.queue.MessageQueueThread;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;

public class ReactContext extends ContextWrapper {
  private final Map<String, NativeModule> nativeModules = new ConcurrentHashMap<>();
  private final CopyOnWriteArrayList<LifecycleEventListener> lifecycleListeners =
      new CopyOnWriteArrayList<>();
  private final CopyOnWriteArrayList<BiConsumer<String, Object>> deviceEventListeners =
      new CopyOnWriteArrayList<>();
  private MessageQueueThread nativeModulesQueue;
  private MessageQueueThread jsQueue;
  private WeakReference<Activity> currentActivity = new WeakReference<>(null);
  private boolean active = true;

  public ReactContext(Context base) {
    super(base);
  }

  /** Called by the host stand-in with each native module it created. */
  public void registerNativeModule(NativeModule module) {
    nativeModules.put(module.getName(), module);
  }

  public NativeModule getNativeModule(String moduleName) {
    return nativeModules.get(moduleName);
  }

  public <T extends NativeModule> T getNativeModule(Class<T> moduleInterface) {
    for (NativeModule module : nativeModules.values()) {
      if (moduleInterface.isInstance(module)) return moduleInterface.cast(module);
    }
    return null;
  }

  public boolean hasActiveReactInstance() {
    return active;
  }

  public boolean hasActiveCatalystInstance() {
    return active;
  }

  /** Called by the host stand-in when the instance is torn down. */
  public void destroy() {
    active = false;
    for (NativeModule module : nativeModules.values()) module.invalidate();
    for (LifecycleEventListener listener : lifecycleListeners) listener.onHostDestroy();
  }

  @SuppressWarnings("unchecked")
  public <T extends JavaScriptModule> T getJSModule(Class<T> jsInterface) {
    // Only the device event emitter exists in this stub, and its emits go to the
    // addDeviceEventListener listeners; any other JavaScriptModule throws, where React Native
    // returns a proxy into the JS runtime.
    if (jsInterface == DeviceEventManagerModule.RCTDeviceEventEmitter.class) {
      return (T) (DeviceEventManagerModule.RCTDeviceEventEmitter) this::emitDeviceEvent;
    }
    throw new IllegalArgumentException("No JS module " + jsInterface.getName());
  }

  public void emitDeviceEvent(String eventName, Object data) {
    for (BiConsumer<String, Object> listener : deviceEventListeners) listener.accept(eventName, data);
  }

  public void emitDeviceEvent(String eventName) {
    emitDeviceEvent(eventName, null);
  }

  /** The JS side: receives every device event that native code emits. */
  public void addDeviceEventListener(BiConsumer<String, Object> listener) {
    deviceEventListeners.add(listener);
  }

  public void addLifecycleEventListener(LifecycleEventListener listener) {
    lifecycleListeners.add(listener);
  }

  public void removeLifecycleEventListener(LifecycleEventListener listener) {
    lifecycleListeners.remove(listener);
  }

  public void onHostResume(Activity activity) {
    currentActivity = new WeakReference<>(activity);
    for (LifecycleEventListener listener : lifecycleListeners) listener.onHostResume();
  }

  public void onHostPause() {
    for (LifecycleEventListener listener : lifecycleListeners) listener.onHostPause();
  }

  public Activity getCurrentActivity() {
    return currentActivity.get();
  }

  public boolean hasCurrentActivity() {
    return currentActivity.get() != null;
  }

  /**
   * Each queue thread starts lazily on first use, so even isOnNativeModulesQueueThread or an
   * assert starts one; nothing in this class quits them.
   */
  private synchronized MessageQueueThread nativeModulesQueue() {
    if (nativeModulesQueue == null) nativeModulesQueue = new MessageQueueThread("mqt_native_modules");
    return nativeModulesQueue;
  }

  private synchronized MessageQueueThread jsQueue() {
    if (jsQueue == null) jsQueue = new MessageQueueThread("mqt_js");
    return jsQueue;
  }

  public MessageQueueThread getNativeModulesMessageQueueThread() {
    return nativeModulesQueue();
  }

  public boolean runOnNativeModulesQueueThread(Runnable runnable) {
    return nativeModulesQueue().runOnQueue(runnable);
  }

  public boolean runOnJSQueueThread(Runnable runnable) {
    return jsQueue().runOnQueue(runnable);
  }

  public void runOnUiQueueThread(Runnable runnable) {
    UiThreadUtil.runOnUiThread(runnable);
  }

  public boolean isOnNativeModulesQueueThread() {
    return nativeModulesQueue().isOnThread();
  }

  public boolean isOnUiQueueThread() {
    return UiThreadUtil.isOnUiThread();
  }

  public void assertOnNativeModulesQueueThread() {
    nativeModulesQueue().assertIsOnThread();
  }

  public void assertOnUiQueueThread() {
    UiThreadUtil.assertOnUiThread();
  }
}
