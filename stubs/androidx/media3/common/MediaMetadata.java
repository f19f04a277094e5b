// Stand-in for media3's androidx.media3.common.MediaMetadata: the fields that the project sets.
package androidx.media3.common;

import android.net.Uri;
import android.os.Bundle;
import java.util.Objects;

public final class MediaMetadata {
  public static final MediaMetadata EMPTY = new Builder().build();
  public static final int MEDIA_TYPE_MUSIC = 1;
  public static final int MEDIA_TYPE_FOLDER_MIXED = 20;

  public final CharSequence title;
  public final CharSequence artist;
  public final CharSequence albumTitle;
  public final Uri artworkUri;
  public final Long durationMs;
  public final Boolean isBrowsable;
  public final Boolean isPlayable;
  public final Integer mediaType;
  public final Bundle extras;

  private MediaMetadata(Builder b) {
    title = b.title;
    artist = b.artist;
    albumTitle = b.albumTitle;
    artworkUri = b.artworkUri;
    durationMs = b.durationMs;
    isBrowsable = b.isBrowsable;
    isPlayable = b.isPlayable;
    mediaType = b.mediaType;
    extras = b.extras;
  }

  public Builder buildUpon() {
    return new Builder().populate(this);
  }

  /** Like media3, extras take no part in equality. */
  @Override
  public boolean equals(Object other) {
    if (!(other instanceof MediaMetadata)) return false;
    MediaMetadata m = (MediaMetadata) other;
    // Text fields compare by their string content, so a styled title equals a plain one with the
    // same characters; media3 compares the CharSequence objects themselves.
    return Objects.equals(str(title), str(m.title)) && Objects.equals(str(artist), str(m.artist))
        && Objects.equals(str(albumTitle), str(m.albumTitle)) && Objects.equals(artworkUri, m.artworkUri)
        && Objects.equals(durationMs, m.durationMs) && Objects.equals(isBrowsable, m.isBrowsable)
        && Objects.equals(isPlayable, m.isPlayable) && Objects.equals(mediaType, m.mediaType);
  }

  @Override
  public int hashCode() {
    return Objects.hash(str(title), str(artist), str(albumTitle), artworkUri, durationMs, mediaType);
  }

  private static String str(CharSequence value) {
    return value == null ? null : value.toString();
  }

  public static final class Builder {
    private CharSequence title;
    private CharSequence artist;
    private CharSequence albumTitle;
    private Uri artworkUri;
    private Long durationMs;
    private Boolean isBrowsable;
    private Boolean isPlayable;
    private Integer mediaType;
    private Bundle extras;

    /** Copies every field of metadata that is set. */
    public Builder populate(MediaMetadata metadata) {
      if (metadata == null) return this;
      if (metadata.title != null) title = metadata.title;
      if (metadata.artist != null) artist = metadata.artist;
      if (metadata.albumTitle != null) albumTitle = metadata.albumTitle;
      if (metadata.artworkUri != null) artworkUri = metadata.artworkUri;
      if (metadata.durationMs != null) durationMs = metadata.durationMs;
      if (metadata.isBrowsable != null) isBrowsable = metadata.isBrowsable;
      if (metadata.isPlayable != null) isPlayable = metadata.isPlayable;
      if (metadata.mediaType != null) mediaType = metadata.mediaType;
      if (metadata.extras != null) extras = metadata.extras;
      return this;
    }

    public Builder setTitle(CharSequence title) {
      this.title = title;
      return this;
    }

    public Builder setArtist(CharSequence artist) {
      this.artist = artist;
      return this;
    }

    public Builder setAlbumTitle(CharSequence albumTitle) {
      this.albumTitle = albumTitle;
      return this;
    }

    public Builder setArtworkUri(Uri artworkUri) {
      this.artworkUri = artworkUri;
      return this;
    }

    public Builder setDurationMs(Long durationMs) {
      this.durationMs = durationMs;
      return this;
    }

    public Builder setIsBrowsable(Boolean isBrowsable) {
      this.isBrowsable = isBrowsable;
      return this;
    }

    public Builder setIsPlayable(Boolean isPlayable) {
      this.isPlayable = isPlayable;
      return this;
    }

    public Builder setMediaType(Integer mediaType) {
      this.mediaType = mediaType;
      return this;
    }

    public Builder setExtras(Bundle extras) {
      this.extras = extras;
      return this;
    }

    public MediaMetadata build() {
      return new MediaMetadata(this);
    }
  }
}
