// Stand-in for media3's androidx.media3.common.MediaItem: an immutable playlist entry.
package androidx.media3.common;

import android.net.Uri;
import java.util.Objects;

public final class MediaItem {
  public final String mediaId;
  public final LocalConfiguration localConfiguration;
  public final LiveConfiguration liveConfiguration;
  public final MediaMetadata mediaMetadata;

  private MediaItem(String mediaId, LocalConfiguration local, LiveConfiguration live, MediaMetadata metadata) {
    this.mediaId = mediaId;
    this.localConfiguration = local;
    this.liveConfiguration = live;
    this.mediaMetadata = metadata;
  }

  public Builder buildUpon() {
    Builder builder = new Builder();
    builder.mediaId = mediaId;
    builder.uri = localConfiguration == null ? null : localConfiguration.uri;
    builder.liveConfiguration = liveConfiguration;
    builder.mediaMetadata = mediaMetadata;
    return builder;
  }

  /**
   * Compares id, local and live configuration and metadata; media3 also compares clipping
   * configuration and request metadata.
   */
  @Override
  public boolean equals(Object other) {
    if (this == other) return true;
    if (!(other instanceof MediaItem)) return false;
    MediaItem item = (MediaItem) other;
    return mediaId.equals(item.mediaId)
        && Objects.equals(localConfiguration, item.localConfiguration)
        && liveConfiguration.equals(item.liveConfiguration)
        && mediaMetadata.equals(item.mediaMetadata);
  }

  @Override
  public int hashCode() {
    return Objects.hash(mediaId, localConfiguration, liveConfiguration, mediaMetadata);
  }

  /** Where the media is loaded from. */
  public static final class LocalConfiguration {
    /**
     * Only the URI; media3's also holds MIME type, DRM, subtitles, tag and more, all compared in
     * equals.
     */
    public final Uri uri;

    LocalConfiguration(Uri uri) {
      this.uri = uri;
    }

    @Override
    public boolean equals(Object other) {
      return other instanceof LocalConfiguration && uri.equals(((LocalConfiguration) other).uri);
    }

    @Override
    public int hashCode() {
      return uri.hashCode();
    }
  }

  /** Live playback settings; UNSET for on-demand media. */
  public static final class LiveConfiguration {
    public static final LiveConfiguration UNSET = new LiveConfiguration(C.TIME_UNSET);
    public final long targetOffsetMs;

    LiveConfiguration(long targetOffsetMs) {
      this.targetOffsetMs = targetOffsetMs;
    }

    @Override
    public boolean equals(Object other) {
      return other instanceof LiveConfiguration && targetOffsetMs == ((LiveConfiguration) other).targetOffsetMs;
    }

    @Override
    public int hashCode() {
      return Long.hashCode(targetOffsetMs);
    }

    public static final class Builder {
      public LiveConfiguration build() {
        // Gives a target offset of 0, unlike media3, whose default builder gives C.TIME_UNSET and
        // so builds a value equal to UNSET.
        return new LiveConfiguration(0);
      }
    }
  }

  public static final class Builder {
    private String mediaId;
    private Uri uri;
    private LiveConfiguration liveConfiguration = LiveConfiguration.UNSET;
    private MediaMetadata mediaMetadata = MediaMetadata.EMPTY;

    public Builder setMediaId(String mediaId) {
      this.mediaId = mediaId;
      return this;
    }

    public Builder setUri(String uri) {
      return setUri(uri == null ? null : Uri.parse(uri));
    }

    public Builder setUri(Uri uri) {
      this.uri = uri;
      return this;
    }

    public Builder setLiveConfiguration(LiveConfiguration liveConfiguration) {
      this.liveConfiguration = liveConfiguration;
      return this;
    }

    public Builder setMediaMetadata(MediaMetadata mediaMetadata) {
      this.mediaMetadata = mediaMetadata;
      return this;
    }

    public MediaItem build() {
      return new MediaItem(
          mediaId == null ? "" : mediaId,
          uri == null ? null : new LocalConfiguration(uri),
          liveConfiguration,
          mediaMetadata);
    }
  }
}
