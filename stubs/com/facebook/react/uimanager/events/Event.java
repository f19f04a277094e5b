// Stand-in for React Native's com.facebook.react.uimanager.events.Event: an event from a view to
// JS, addressed by surface and view tag.
package com.facebook.react.uimanager.events;

import com.facebook.react.bridge.WritableMap;

public abstract class Event<T extends Event> {
  private int surfaceId;
  private int viewTag;

  protected Event() {}

  protected Event(int surfaceId, int viewTag) {
    init(surfaceId, viewTag);
  }

  protected void init(int surfaceId, int viewTag) {
    this.surfaceId = surfaceId;
    this.viewTag = viewTag;
  }

  public abstract String getEventName();

  protected WritableMap getEventData() {
    return null;
  }

  /** The payload JS receives. */
  public WritableMap getEventPayload() {
    return getEventData();
  }

  public final int getSurfaceId() {
    return surfaceId;
  }

  public final int getViewTag() {
    return viewTag;
  }
}
