// Stand-in for media3's androidx.media3.datasource.cache.Cache: bytes of content kept by key.
package androidx.media3.datasource.cache;

import java.util.Set;

public interface Cache {
  ContentMetadata getContentMetadata(String key);

  /** The number of bytes cached from position on, counting at most length bytes (-1: all). */
  long getCachedBytes(String key, long position, long length);

  Set<String> getKeys();

  void removeResource(String key);

  void release();
}
