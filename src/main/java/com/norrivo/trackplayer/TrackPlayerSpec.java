/*
 * Declares every native function of the TrackPlayer module as an abstract method, so the concrete
 * module must supply each one before React Native can build it. JS numbers cross the bridge as
 * double, so every index, position, offset, count and duration here is a double that the
 * implementation has to convert itself. Objects and lists from JS arrive as ReadableMap and
 * ReadableArray, and structured results go back as WritableMap and WritableArray. The constructor
 * only passes the context up to ReactContextBaseJavaModule.
 */
package com.norrivo.trackplayer;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;

/**
 * The JS interface of the "TrackPlayer" module: one method per JS function, implemented by
 * TrackPlayerModule.
 */
public abstract class TrackPlayerSpec extends ReactContextBaseJavaModule {
  /**
   * The context is kept by ReactContextBaseJavaModule, where the implementation can read it back.
   */
  public TrackPlayerSpec(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  public abstract boolean acceptRemoteCommand(String id, String registration, boolean accept);
  /**
   * addListener and removeListeners are the pair that React Native's event emitter calls as JS
   * subscribes and unsubscribes; the count in removeListeners arrives as a double like every other
   * number.
   */
  public abstract void addListener(String eventType);
  public abstract void addMediaItem(ReadableMap map);
  public abstract void addMediaItems(ReadableArray data);
  public abstract void cancelPreload(ReadableMap item);
  public abstract void cancelSleepTimer();
  public abstract void clear();
  public abstract void clearCache();
  public abstract void completeHeadlessTask(String token);
  public abstract void consumeRemoteCommand(String id);
  public abstract void destroy();
  public abstract WritableMap getActiveMediaItem();
  /**
   * Boxed Double rather than double, so unlike the other numeric getters it can hand null back to
   * JS.
   */
  public abstract Double getActiveMediaItemIndex();
  public abstract WritableMap getBrowseTreeInfo();
  public abstract double getPlaybackSpeed();
  public abstract String getPlaybackState();
  public abstract WritableMap getProgress();
  public abstract WritableArray getQueue();
  public abstract String getRepeatMode();
  public abstract WritableMap getSleepTimer();
  public abstract double getVolume();
  public abstract void insertMediaItem(double index, ReadableMap map);
  public abstract void insertMediaItems(double index, ReadableArray data);
  public abstract boolean isPlaying();
  public abstract boolean isShuffleEnabled();
  /**
   * Both positions arrive as doubles and must be converted to queue indices by the implementation.
   */
  public abstract void moveMediaItem(double fromIndex, double toIndex);
  public abstract void pause();
  public abstract void performRemoteDefault(String id);
  public abstract void play();
  public abstract void preload(ReadableMap item, double duration);
  public abstract void removeListeners(double count);
  public abstract void removeMediaItem(double index);
  public abstract void removeMediaItems(double fromIndex, double toIndex);
  public abstract void replaceMediaItem(double index, ReadableMap map);
  public abstract void retry();
  public abstract void seekBy(double offset);
  public abstract void seekTo(double position);
  public abstract void seekToLiveEdge();
  public abstract void setBrowseTree(ReadableArray categories);
  public abstract void setCommands(ReadableMap commands);
  public abstract void setMediaItem(ReadableMap map);
  public abstract void setMediaItems(ReadableArray data, double startIndex);
  public abstract void setPlaybackSpeed(double speed);
  public abstract void setRemoteHandlers(String registration, ReadableArray commands);
  public abstract void setRepeatMode(String mode);
  public abstract void setShuffleEnabled(boolean enabled);
  public abstract void setVolume(double volume);
  public abstract void setupPlayer(ReadableMap map);
  public abstract void skipToIndex(double index);
  public abstract void skipToNext();
  public abstract void skipToPrevious();
  public abstract void sleepAfterMediaItemAtIndex(double index);
  /**
   * The sleep delay and its fade-out length both come from JS as seconds in doubles.
   */
  public abstract void sleepAfterTime(double seconds, double fadeOutSeconds);
  public abstract void stop();
  public abstract void updateMetadata(double index, ReadableMap metadata);
  public abstract void updateProgressSyncHeaders(ReadableMap headers);
}
