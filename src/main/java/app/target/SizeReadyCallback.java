package app.target;

/**
 * Receives the size that a {@link Target} wants its resource in.
 *
 * @see Target#getSize(SizeReadyCallback)
 * @see Target#removeCallback(SizeReadyCallback)
 */
public interface SizeReadyCallback {
  /**
   * BaseTarget calls this synchronously, from inside getSize.
   */
  void onSizeReady(int width, int height);
}
