// Stand-in for media3's ExoPlayer engine. Decoding and audio output are a device and are not
// rebuilt: this keeps the player's state (playlist of media sources, current index, position,
// play/pause, repeat, shuffle, speed, volume) and tells listeners of its changes. While playing,
// the position moves with the clock at the playback speed, up to the item's duration when its
// metadata gives one.
package androidx.media3.exoplayer;

import android.os.SystemClock;
import androidx.media3.common.AudioAttributes;
import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.Timeline;
import androidx.media3.exoplayer.source.MediaSource;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

final class ExoPlayerImpl implements ExoPlayer {
  private final MediaSource.Factory mediaSourceFactory;
  private final List<MediaSource> playlist = new ArrayList<>();
  private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();
  private int index;
  private int state = STATE_IDLE;
  private boolean playWhenReady;
  private int repeatMode = REPEAT_MODE_OFF;
  private boolean shuffle;
  private float speed = 1f;
  private float volume = 1f;
  private long positionMs;
  private long positionSetAt;

  ExoPlayerImpl(MediaSource.Factory mediaSourceFactory) {
    this.mediaSourceFactory = mediaSourceFactory;
  }

  // Wake locks, noisy-audio handling, silence skipping and audio focus belong to the device.

  @Override
  public void setWakeMode(int wakeMode) {}

  @Override
  public void setHandleAudioBecomingNoisy(boolean handleAudioBecomingNoisy) {}

  @Override
  public void setSkipSilenceEnabled(boolean skipSilenceEnabled) {}

  @Override
  public void setAudioAttributes(AudioAttributes audioAttributes, boolean handleAudioFocus) {}

  @Override
  public void addListener(Listener listener) {
    listeners.add(listener);
  }

  @Override
  public void removeListener(Listener listener) {
    listeners.remove(listener);
  }

  @Override
  public boolean isCommandAvailable(int command) {
    // Every command reports available in every state; media3 withholds some, such as seeking to
    // the next item when there is none.
    return true;
  }

  // Playlist changes. The current entry stays current where it moves; when it is removed, the
  // entry that takes its place becomes current from position 0.

  private interface Change {
    void apply();
  }

  private void changePlaylist(Change change) {
    MediaSource current = playlist.isEmpty() ? null : playlist.get(index);
    MediaItem before = getCurrentMediaItem();
    change.apply();
    int found = -1;
    for (int i = 0; i < playlist.size(); i++) if (playlist.get(i) == current) found = i;
    if (found >= 0) {
      index = found;
    } else {
      index = Math.max(0, Math.min(index, playlist.size() - 1));
      setPosition(0);
    }
    if (state != STATE_IDLE) setState(playlist.isEmpty() ? STATE_ENDED : STATE_READY);
    Timeline timeline = timeline();
    for (Listener listener : listeners) listener.onTimelineChanged(timeline, TIMELINE_CHANGE_REASON_PLAYLIST_CHANGED);
    if (before != getCurrentMediaItem()) notifyTransition(MEDIA_ITEM_TRANSITION_REASON_PLAYLIST_CHANGED);
  }

  private List<MediaSource> sources(List<MediaItem> mediaItems) {
    List<MediaSource> sources = new ArrayList<>();
    for (MediaItem item : mediaItems) sources.add(mediaSourceFactory.createMediaSource(item));
    return sources;
  }

  @Override
  public void setMediaItem(MediaItem mediaItem) {
    setMediaItems(Collections.singletonList(mediaItem), 0, 0);
  }

  @Override
  public void setMediaItems(List<MediaItem> mediaItems, int startIndex, long startPositionMs) {
    changePlaylist(() -> {
      playlist.clear();
      playlist.addAll(sources(mediaItems));
      // startIndex is kept unchecked here, while media3 throws IllegalSeekPositionException for an
      // index past a non-empty list.
      index = startIndex == C.INDEX_UNSET ? 0 : startIndex;
    });
    setPosition(startPositionMs == C.TIME_UNSET ? 0 : startPositionMs);
  }

  @Override
  public void addMediaItem(MediaItem mediaItem) {
    addMediaItems(playlist.size(), Collections.singletonList(mediaItem));
  }

  @Override
  public void addMediaItem(int index, MediaItem mediaItem) {
    addMediaItems(index, Collections.singletonList(mediaItem));
  }

  @Override
  public void addMediaItems(List<MediaItem> mediaItems) {
    addMediaItems(playlist.size(), mediaItems);
  }

  @Override
  public void addMediaItems(int index, List<MediaItem> mediaItems) {
    changePlaylist(() -> playlist.addAll(Math.min(index, playlist.size()), sources(mediaItems)));
  }

  @Override
  public void moveMediaItem(int currentIndex, int newIndex) {
    if (currentIndex < 0 || currentIndex >= playlist.size()) return;
    changePlaylist(() -> playlist.add(Math.min(newIndex, playlist.size() - 1), playlist.remove(currentIndex)));
  }

  /** Like media3, the entry's source takes the item in place when it can, else a new source loads it. */
  @Override
  public void replaceMediaItem(int index, MediaItem mediaItem) {
    if (index < 0 || index >= playlist.size()) return;
    MediaSource source = playlist.get(index);
    if (source.canUpdateMediaItem(mediaItem)) {
      source.updateMediaItem(mediaItem);
      changePlaylist(() -> {});
    } else {
      changePlaylist(() -> playlist.set(index, mediaSourceFactory.createMediaSource(mediaItem)));
    }
  }

  @Override
  public void removeMediaItem(int index) {
    removeMediaItems(index, index + 1);
  }

  @Override
  public void removeMediaItems(int fromIndex, int toIndex) {
    int to = Math.min(toIndex, playlist.size());
    if (fromIndex < 0 || fromIndex >= to) return;
    changePlaylist(() -> playlist.subList(fromIndex, to).clear());
  }

  @Override
  public void clearMediaItems() {
    changePlaylist(playlist::clear);
  }

  // Transport.

  @Override
  public void prepare() {
    // The state goes straight to READY, never through BUFFERING as media3 does while it loads.
    setState(playlist.isEmpty() ? STATE_ENDED : STATE_READY);
  }

  @Override
  public int getPlaybackState() {
    return state;
  }

  @Override
  public void play() {
    setPlayWhenReady(true);
  }

  @Override
  public void pause() {
    setPlayWhenReady(false);
  }

  @Override
  public void stop() {
    setState(STATE_IDLE);
  }

  @Override
  public void setPlayWhenReady(boolean playWhenReady) {
    setPosition(getCurrentPosition());
    this.playWhenReady = playWhenReady;
  }

  @Override
  public boolean getPlayWhenReady() {
    return playWhenReady;
  }

  @Override
  public boolean isPlaying() {
    return playWhenReady && state == STATE_READY;
  }

  @Override
  public void setRepeatMode(int repeatMode) {
    this.repeatMode = repeatMode;
  }

  @Override
  public int getRepeatMode() {
    return repeatMode;
  }

  @Override
  public void setShuffleModeEnabled(boolean shuffleModeEnabled) {
    // Shuffle is only stored: next, previous and the playlist keep their order, where media3
    // follows a shuffled order when shuffle is on.
    shuffle = shuffleModeEnabled;
  }

  @Override
  public boolean getShuffleModeEnabled() {
    return shuffle;
  }

  @Override
  public void seekToDefaultPosition() {
    seekTo(index, 0);
  }

  @Override
  public void seekTo(long positionMs) {
    seekTo(index, positionMs);
  }

  @Override
  public void seekTo(int mediaItemIndex, long positionMs) {
    if (mediaItemIndex < 0 || mediaItemIndex >= playlist.size()) return;
    boolean changed = mediaItemIndex != index;
    index = mediaItemIndex;
    setPosition(Math.max(0, positionMs));
    if (state == STATE_ENDED) setState(STATE_READY);
    if (changed) notifyTransition(MEDIA_ITEM_TRANSITION_REASON_SEEK);
  }

  @Override
  public void seekBack() {
    seekTo(Math.max(0, getCurrentPosition() - 5_000));
  }

  @Override
  public void seekForward() {
    seekTo(getCurrentPosition() + 15_000);
  }

  /** Past the first 3 s of an item this restarts it, else it goes to the item before. */
  @Override
  public void seekToPrevious() {
    if (getCurrentPosition() > 3_000 || index == 0 && repeatMode != REPEAT_MODE_ALL) {
      seekTo(0);
    } else {
      seekTo(index == 0 ? playlist.size() - 1 : index - 1, 0);
    }
  }

  @Override
  public void seekToNext() {
    if (index + 1 < playlist.size()) seekTo(index + 1, 0);
    else if (repeatMode == REPEAT_MODE_ALL) seekTo(0, 0);
  }

  @Override
  public void setPlaybackSpeed(float speed) {
    setPosition(getCurrentPosition());
    this.speed = speed;
  }

  @Override
  public PlaybackParameters getPlaybackParameters() {
    return new PlaybackParameters(speed);
  }

  @Override
  public void setVolume(float volume) {
    this.volume = Math.max(0f, Math.min(1f, volume));
  }

  @Override
  public float getVolume() {
    return volume;
  }

  // State reads.

  @Override
  public int getMediaItemCount() {
    return playlist.size();
  }

  @Override
  public MediaItem getMediaItemAt(int index) {
    return playlist.get(index).getMediaItem();
  }

  @Override
  public int getCurrentMediaItemIndex() {
    return index;
  }

  @Override
  public MediaItem getCurrentMediaItem() {
    return playlist.isEmpty() ? null : playlist.get(index).getMediaItem();
  }

  @Override
  public boolean isCurrentMediaItemLive() {
    MediaItem item = getCurrentMediaItem();
    return item != null && !item.liveConfiguration.equals(MediaItem.LiveConfiguration.UNSET);
  }

  @Override
  public long getDuration() {
    MediaItem item = getCurrentMediaItem();
    Long duration = item == null ? null : item.mediaMetadata.durationMs;
    return duration == null ? C.TIME_UNSET : duration;
  }

  @Override
  public long getCurrentPosition() {
    long position = positionMs;
    if (isPlaying()) position += (long) ((SystemClock.elapsedRealtime() - positionSetAt) * speed);
    long duration = getDuration();
    // The position stops at the duration and the player stays READY and playing; media3 moves to
    // the next item or reaches ENDED there.
    return duration == C.TIME_UNSET ? position : Math.min(position, duration);
  }

  @Override
  public long getBufferedPosition() {
    // Nothing loads ahead here, unlike media3, whose buffered position runs past the playing one.
    return getCurrentPosition();
  }

  @Override
  public void release() {
    setState(STATE_IDLE);
    listeners.clear();
  }

  private void setPosition(long position) {
    positionMs = position;
    positionSetAt = SystemClock.elapsedRealtime();
  }

  private void setState(int newState) {
    if (newState == state) return;
    setPosition(getCurrentPosition());
    state = newState;
    for (Listener listener : listeners) listener.onPlaybackStateChanged(newState);
  }

  private void notifyTransition(int reason) {
    MediaItem item = getCurrentMediaItem();
    for (Listener listener : listeners) listener.onMediaItemTransition(item, reason);
  }

  private Timeline timeline() {
    int count = playlist.size();
    return new Timeline() {
      @Override
      public int getWindowCount() {
        return count;
      }
    };
  }
}
