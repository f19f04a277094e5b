// Stand-in for media3's androidx.media3.exoplayer.source.ForwardingMediaSourceFactory.
package androidx.media3.exoplayer.source;

import androidx.media3.common.MediaItem;

public abstract class ForwardingMediaSourceFactory implements MediaSource.Factory {
  private final MediaSource.Factory mediaSourceFactory;

  public ForwardingMediaSourceFactory(MediaSource.Factory mediaSourceFactory) {
    this.mediaSourceFactory = mediaSourceFactory;
  }

  @Override
  public MediaSource createMediaSource(MediaItem mediaItem) {
    return mediaSourceFactory.createMediaSource(mediaItem);
  }
}
