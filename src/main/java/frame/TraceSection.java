package frame;

/**
 * Opens a named trace section when created and ends it in {@link #close()}.
 */
public final class TraceSection implements AutoCloseable {
  /**
   * Use in try-with-resources so every exit path reaches close.
   */
  public TraceSection(String sectionName) {
    x5.a_2.c(0L, sectionName);
  }

  @Override
  public void close() {
    x5.a_2.i(0L);
  }
}
