// Stand-in for media3's androidx.media3.datasource.cache.CacheEvictor: decides what a full cache drops.
package androidx.media3.datasource.cache;

public interface CacheEvictor {
  /**
   * media3's evictor has no such getter and drops spans itself through its callbacks; here
   * SimpleCache.write reads the limit and evicts.
   */
  long getMaxBytes();
}
