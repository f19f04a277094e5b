/*
 * A raw Iterator that is also closable without a checked exception.
 */
package net;

import java.util.Iterator;

public interface RecordCursor extends Iterator, AutoCloseable {
  @Override
  void close();
}
