// Stand-in for React Native's com.facebook.react.interfaces.TaskInterface: the outcome of an
// asynchronous host operation.
package com.facebook.react.interfaces;

public interface TaskInterface<T> {
  void waitForCompletion() throws InterruptedException;

  T getResult();

  Exception getError();

  boolean isCompleted();

  boolean isCancelled();

  boolean isFaulted();
}
