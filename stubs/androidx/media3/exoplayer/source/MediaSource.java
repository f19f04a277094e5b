// Stand-in for media3's androidx.media3.exoplayer.source.MediaSource: the loadable form of one
// playlist entry.
package androidx.media3.exoplayer.source;

import androidx.media3.common.MediaItem;

public interface MediaSource {
  interface Factory {
    MediaSource createMediaSource(MediaItem mediaItem);
  }

  MediaItem getMediaItem();

  /** Whether updateMediaItem may take mediaItem in place of the current item without a reload. */
  default boolean canUpdateMediaItem(MediaItem mediaItem) {
    return false;
  }

  default void updateMediaItem(MediaItem mediaItem) {}
}
