// Stand-in for React Native's com.facebook.react.bridge.queue.MessageQueueThread: a looper thread.
package com.facebook.react.bridge.queue;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

public class MessageQueueThread {
  private final Handler handler;

  public MessageQueueThread(String name) {
    HandlerThread thread = new HandlerThread(name);
    thread.start();
    handler = new Handler(thread.getLooper());
  }

  public MessageQueueThread(Looper looper) {
    handler = new Handler(looper);
  }

  public boolean runOnQueue(Runnable runnable) {
    return handler.post(runnable);
  }

  public boolean isOnThread() {
    return handler.getLooper().getThread() == Thread.currentThread();
  }

  public void assertIsOnThread() {
    if (!isOnThread()) throw new AssertionError("Not on " + handler.getLooper().getThread().getName());
  }

  public Looper getLooper() {
    return handler.getLooper();
  }

  public void quitSynchronous() {
    // Calls quitSafely and returns at once, without waiting for the thread to end as React
    // Native's does.
    handler.getLooper().quitSafely();
  }
}
