// Stand-in for media3's androidx.media3.exoplayer.source.DefaultMediaSourceFactory. The player
// engine is a device that is not rebuilt, so its sources only hold their item; like media3's, a
// source takes a new item in place while the item's URI stays the same.
package androidx.media3.exoplayer.source;

import androidx.media3.common.MediaItem;
import androidx.media3.datasource.DataSource;
import java.util.Objects;

public final class DefaultMediaSourceFactory implements MediaSource.Factory {
  private final DataSource.Factory dataSourceFactory;

  public DefaultMediaSourceFactory(DataSource.Factory dataSourceFactory) {
    this.dataSourceFactory = dataSourceFactory;
  }

  @Override
  public MediaSource createMediaSource(MediaItem mediaItem) {
    // Ignores dataSourceFactory: unlike media3, which builds a loading source with it, this
    // returns a source that only holds the item.
    return new ItemSource(mediaItem);
  }

  private static final class ItemSource implements MediaSource {
    private MediaItem mediaItem;

    ItemSource(MediaItem mediaItem) {
      this.mediaItem = mediaItem;
    }

    @Override
    public MediaItem getMediaItem() {
      return mediaItem;
    }

    @Override
    public boolean canUpdateMediaItem(MediaItem newItem) {
      return Objects.equals(mediaItem.localConfiguration, newItem.localConfiguration);
    }

    @Override
    public void updateMediaItem(MediaItem newItem) {
      mediaItem = newItem;
    }
  }
}
