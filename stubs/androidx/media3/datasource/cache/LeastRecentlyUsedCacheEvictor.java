// Stand-in for media3's androidx.media3.datasource.cache.LeastRecentlyUsedCacheEvictor: past
// maxBytes, the content used longest ago is dropped first.
package androidx.media3.datasource.cache;

public final class LeastRecentlyUsedCacheEvictor implements CacheEvictor {
  private final long maxBytes;

  public LeastRecentlyUsedCacheEvictor(long maxBytes) {
    this.maxBytes = maxBytes;
  }

  @Override
  public long getMaxBytes() {
    return maxBytes;
  }
}
