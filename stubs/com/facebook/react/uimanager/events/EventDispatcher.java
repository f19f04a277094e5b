// Stand-in for React Native's com.facebook.react.uimanager.events.EventDispatcher: hands each view
// event to the listeners (the JS side).
package com.facebook.react.uimanager.events;

import java.util.concurrent.CopyOnWriteArrayList;

public class EventDispatcher {
  private final CopyOnWriteArrayList<EventDispatcherListener> listeners = new CopyOnWriteArrayList<>();

  public void dispatchEvent(Event event) {
    for (EventDispatcherListener listener : listeners) listener.onEventDispatch(event);
  }

  public void addListener(EventDispatcherListener listener) {
    listeners.add(listener);
  }

  public void removeListener(EventDispatcherListener listener) {
    listeners.remove(listener);
  }
}
