// Stand-in for media3's androidx.media3.datasource.cache.CacheDataSource: serves content that the
// cache holds whole from the cache, and otherwise reads the upstream source while writing what it
// reads into the cache. The cache key is the URI.
package androidx.media3.datasource.cache;

import android.net.Uri;
import androidx.media3.common.C;
import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DataSpec;
import androidx.media3.datasource.TransferListener;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class CacheDataSource implements DataSource {
  private final SimpleCache cache;
  private final DataSource upstream;
  private String key;
  private long position;
  private boolean fromCache;

  CacheDataSource(SimpleCache cache, DataSource upstream) {
    this.cache = cache;
    this.upstream = upstream;
  }

  public static final class Factory implements DataSource.Factory {
    private Cache cache;
    private DataSource.Factory upstreamFactory;

    public Factory setCache(Cache cache) {
      this.cache = cache;
      return this;
    }

    public Factory setUpstreamDataSourceFactory(DataSource.Factory upstreamFactory) {
      this.upstreamFactory = upstreamFactory;
      return this;
    }

    @Override
    public CacheDataSource createDataSource() {
      // Any Cache other than SimpleCache fails this cast, where media3 takes any Cache.
      return new CacheDataSource((SimpleCache) cache, upstreamFactory.createDataSource());
    }
  }

  @Override
  public void addTransferListener(TransferListener transferListener) {
    upstream.addTransferListener(transferListener);
  }

  @Override
  public long open(DataSpec dataSpec) throws IOException {
    key = dataSpec.uri.toString();
    position = dataSpec.position;
    long contentLength = ContentMetadata.getContentLength(cache.getContentMetadata(key));
    long remaining = contentLength - position;
    fromCache = contentLength >= 0 && cache.getCachedBytes(key, position, -1) >= remaining;
    if (fromCache) return remaining;
    long length = upstream.open(dataSpec);
    if (length != C.LENGTH_UNSET) cache.setContentLength(key, position + length);
    return length;
  }

  @Override
  public int read(byte[] buffer, int offset, int length) throws IOException {
    int read = fromCache ? cache.read(key, position, buffer, offset, length) : upstream.read(buffer, offset, length);
    if (read == C.RESULT_END_OF_INPUT) {
      if (!fromCache) cache.setContentLength(key, position);
      return read;
    }
    if (!fromCache) cache.write(key, position, buffer, offset, read);
    position += read;
    return read;
  }

  @Override
  public Uri getUri() {
    // This gives the key back as a URI, where media3 gives the URI the data came from, such as one
    // reached by a redirect.
    return key == null ? null : Uri.parse(key);
  }

  @Override
  public Map<String, List<String>> getResponseHeaders() {
    return fromCache ? Collections.emptyMap() : upstream.getResponseHeaders();
  }

  @Override
  public void close() throws IOException {
    if (!fromCache) upstream.close();
  }
}
