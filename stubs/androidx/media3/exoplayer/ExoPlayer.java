// Stand-in for media3's androidx.media3.exoplayer.ExoPlayer. The engine (decoding, audio output) is
// a device that is not rebuilt: the built player keeps the player's state only (ExoPlayerImpl).
package androidx.media3.exoplayer;

import android.content.Context;
import androidx.media3.common.AudioAttributes;
import androidx.media3.common.Player;
import androidx.media3.datasource.DataSource;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;
import androidx.media3.exoplayer.source.MediaSource;

public interface ExoPlayer extends Player {
  void setWakeMode(int wakeMode);

  void setHandleAudioBecomingNoisy(boolean handleAudioBecomingNoisy);

  void setSkipSilenceEnabled(boolean skipSilenceEnabled);

  void setAudioAttributes(AudioAttributes audioAttributes, boolean handleAudioFocus);

  final class Builder {
    private MediaSource.Factory mediaSourceFactory;

    public Builder(Context context) {}

    public Builder setMediaSourceFactory(MediaSource.Factory mediaSourceFactory) {
      this.mediaSourceFactory = mediaSourceFactory;
      return this;
    }

    /**
     * Each call builds a new player, where media3's builder throws on a second build().
     */
    public ExoPlayer build() {
      return new ExoPlayerImpl(mediaSourceFactory != null ? mediaSourceFactory : new DefaultMediaSourceFactory((DataSource.Factory) null));
    }
  }
}
