// Stand-in for media3's androidx.media3.common.PlaybackParameters.
package androidx.media3.common;

public final class PlaybackParameters {
  public final float speed;

  /**
   * No check here, while media3 rejects a speed that is not above zero.
   */
  public PlaybackParameters(float speed) {
    this.speed = speed;
  }
}
