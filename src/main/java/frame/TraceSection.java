package frame;

import com.facebook.systrace.Systrace;

/**
 * Opens a named trace section when created and ends it in {@link #close()}.
 */
public final class TraceSection implements AutoCloseable {
  /**
   * Use in try-with-resources so every exit path reaches close.
   */
  public TraceSection(String sectionName) {
    Systrace.beginSection(0L, sectionName);
  }

  @Override
  public void close() {
    Systrace.endSection(0L);
  }
}
