// Stand-in for media3's androidx.media3.common.Player: the members that the project, the session
// and the controller call.
package androidx.media3.common;

import java.util.List;

public interface Player {
  int STATE_IDLE = 1;
  int STATE_BUFFERING = 2;
  int STATE_READY = 3;
  int STATE_ENDED = 4;

  int REPEAT_MODE_OFF = 0;
  int REPEAT_MODE_ONE = 1;
  int REPEAT_MODE_ALL = 2;

  int MEDIA_ITEM_TRANSITION_REASON_AUTO = 1;
  int MEDIA_ITEM_TRANSITION_REASON_SEEK = 2;
  int MEDIA_ITEM_TRANSITION_REASON_PLAYLIST_CHANGED = 3;
  int TIMELINE_CHANGE_REASON_PLAYLIST_CHANGED = 0;

  int COMMAND_PREPARE = 2;
  int COMMAND_SEEK_TO_DEFAULT_POSITION = 4;
  int COMMAND_SEEK_TO_PREVIOUS = 7;
  int COMMAND_SEEK_TO_NEXT = 9;
  int COMMAND_SEEK_BACK = 11;
  int COMMAND_SEEK_FORWARD = 12;
  int COMMAND_CHANGE_MEDIA_ITEMS = 20;

  interface Listener {
    default void onTimelineChanged(Timeline timeline, int reason) {}

    default void onMediaItemTransition(MediaItem mediaItem, int reason) {}

    default void onPlaybackStateChanged(int playbackState) {}

    default void onPlayerError(PlaybackException error) {}
  }

  void addListener(Listener listener);

  void removeListener(Listener listener);

  boolean isCommandAvailable(int command);

  void setMediaItem(MediaItem mediaItem);

  void setMediaItems(List<MediaItem> mediaItems, int startIndex, long startPositionMs);

  void addMediaItem(MediaItem mediaItem);

  void addMediaItem(int index, MediaItem mediaItem);

  void addMediaItems(List<MediaItem> mediaItems);

  void addMediaItems(int index, List<MediaItem> mediaItems);

  void moveMediaItem(int currentIndex, int newIndex);

  void replaceMediaItem(int index, MediaItem mediaItem);

  void removeMediaItem(int index);

  void removeMediaItems(int fromIndex, int toIndex);

  void clearMediaItems();

  void prepare();

  int getPlaybackState();

  void play();

  void pause();

  void stop();

  void setPlayWhenReady(boolean playWhenReady);

  boolean getPlayWhenReady();

  boolean isPlaying();

  void setRepeatMode(int repeatMode);

  int getRepeatMode();

  void setShuffleModeEnabled(boolean shuffleModeEnabled);

  boolean getShuffleModeEnabled();

  void seekToDefaultPosition();

  void seekTo(long positionMs);

  void seekTo(int mediaItemIndex, long positionMs);

  void seekBack();

  void seekForward();

  void seekToPrevious();

  void seekToNext();

  void setPlaybackSpeed(float speed);

  PlaybackParameters getPlaybackParameters();

  void setVolume(float volume);

  float getVolume();

  int getMediaItemCount();

  MediaItem getMediaItemAt(int index);

  int getCurrentMediaItemIndex();

  MediaItem getCurrentMediaItem();

  boolean isCurrentMediaItemLive();

  long getDuration();

  long getCurrentPosition();

  long getBufferedPosition();

  void release();
}
