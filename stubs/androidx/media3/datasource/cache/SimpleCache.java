// Stand-in for media3's androidx.media3.datasource.cache.SimpleCache: one file per key in cacheDir,
// written from position 0 on, with the content length kept in memory. Past the evictor's size the
// least recently used keys are dropped. The index is not kept across processes: files left by an
// earlier process are deleted.
package androidx.media3.datasource.cache;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class SimpleCache implements Cache {
  private final File cacheDir;
  private final CacheEvictor evictor;
  private final LinkedHashMap<String, Entry> entries = new LinkedHashMap<>(16, 0.75f, true);
  private int nextFile;

  private static final class Entry {
    final File file;
    long contentLength = -1;

    Entry(File file) {
      this.file = file;
    }
  }

  public SimpleCache(File cacheDir, CacheEvictor evictor) {
    this.cacheDir = cacheDir;
    this.evictor = evictor;
    File[] stale = cacheDir.listFiles();
    if (stale != null) for (File file : stale) file.delete();
    cacheDir.mkdirs();
  }

  @Override
  public synchronized ContentMetadata getContentMetadata(String key) {
    Entry entry = entries.get(key);
    long length = entry == null ? -1 : entry.contentLength;
    return (name, defaultValue) ->
        ContentMetadata.KEY_CONTENT_LENGTH.equals(name) && length >= 0 ? length : defaultValue;
  }

  @Override
  public synchronized long getCachedBytes(String key, long position, long length) {
    Entry entry = entries.get(key);
    // The file's length past position counts as cached, gaps left by a write at a later position
    // included; media3 counts only bytes actually written.
    long available = entry == null ? 0 : Math.max(0, entry.file.length() - position);
    return length < 0 ? available : Math.min(available, length);
  }

  @Override
  public synchronized Set<String> getKeys() {
    return new HashSet<>(entries.keySet());
  }

  @Override
  public synchronized void removeResource(String key) {
    Entry entry = entries.remove(key);
    if (entry != null) entry.file.delete();
  }

  @Override
  public synchronized void release() {
    // The files stay on disk but unlisted and the cache stays usable, while media3 keeps its index
    // for the next process and rejects calls after release.
    entries.clear();
  }

  synchronized void setContentLength(String key, long contentLength) {
    entry(key).contentLength = contentLength;
  }

  /** Writes bytes of key's content at position, then evicts down to the evictor's size. */
  synchronized void write(String key, long position, byte[] buffer, int offset, int length) throws IOException {
    try (RandomAccessFile file = new RandomAccessFile(entry(key).file, "rw")) {
      file.seek(position);
      file.write(buffer, offset, length);
    }
    long total = 0;
    for (Entry entry : entries.values()) total += entry.file.length();
    for (String other : new ArrayList<>(entries.keySet())) {
      if (total <= evictor.getMaxBytes()) break;
      if (other.equals(key)) continue;
      total -= entries.get(other).file.length();
      removeResource(other);
    }
  }

  /** Reads cached bytes of key's content from position. */
  synchronized int read(String key, long position, byte[] buffer, int offset, int length) throws IOException {
    try (RandomAccessFile file = new RandomAccessFile(entry(key).file, "r")) {
      file.seek(position);
      return file.read(buffer, offset, length);
    }
  }

  private Entry entry(String key) {
    Entry entry = entries.get(key);
    if (entry == null) {
      entry = new Entry(new File(cacheDir, (nextFile++) + ".bin"));
      entries.put(key, entry);
    }
    return entry;
  }
}
