// Stand-in for media3's androidx.media3.exoplayer.source.WrappingMediaSource: defers to the wrapped
// source.
package androidx.media3.exoplayer.source;

import androidx.media3.common.MediaItem;

public class WrappingMediaSource implements MediaSource {
  protected final MediaSource mediaSource;

  protected WrappingMediaSource(MediaSource mediaSource) {
    this.mediaSource = mediaSource;
  }

  @Override
  public MediaItem getMediaItem() {
    return mediaSource.getMediaItem();
  }

  @Override
  public boolean canUpdateMediaItem(MediaItem mediaItem) {
    return mediaSource.canUpdateMediaItem(mediaItem);
  }

  @Override
  public void updateMediaItem(MediaItem mediaItem) {
    mediaSource.updateMediaItem(mediaItem);
  }
}
