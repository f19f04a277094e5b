package animated;

import C3.d_2;

/**
 * Forwards each query to the wrapped animated drawable backend.
 */
public final class AnimatedDrawableAdapter implements d_2 {
  private final T3.a_2 backend;

  public AnimatedDrawableAdapter(T3.a_2 animatedDrawableBackend) {
    backend = animatedDrawableBackend;
  }

  /**
   * Each method forwards one call, but the names differ; g gives the backend height and n the
   * width.
   */
  @Override
  public int a() {
    return backend.a();
  }

  @Override
  public int b() {
    return backend.b();
  }

  @Override
  public int g() {
    return backend.getHeight();
  }

  @Override
  public int k() {
    return backend.d();
  }

  @Override
  public int l(int index) {
    return backend.g(index);
  }

  @Override
  public int n() {
    return backend.getWidth();
  }
}
