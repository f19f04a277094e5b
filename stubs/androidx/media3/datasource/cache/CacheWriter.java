// Stand-in for media3's androidx.media3.datasource.cache.CacheWriter: reads a request through a
// CacheDataSource to its end, so that the cache holds it; cancel() stops it.
package androidx.media3.datasource.cache;

import androidx.media3.common.C;
import androidx.media3.datasource.DataSpec;
import java.io.IOException;
import java.io.InterruptedIOException;

public final class CacheWriter {
  public interface ProgressListener {
    void onProgress(long requestLength, long bytesCached, long newBytesCached);
  }

  private final CacheDataSource dataSource;
  private final DataSpec dataSpec;
  private final byte[] buffer;
  private final ProgressListener progressListener;
  private volatile boolean cancelled;

  public CacheWriter(CacheDataSource dataSource, DataSpec dataSpec, byte[] temporaryBuffer, ProgressListener progressListener) {
    this.dataSource = dataSource;
    this.dataSpec = dataSpec;
    this.buffer = temporaryBuffer != null ? temporaryBuffer : new byte[128 * 1024];
    this.progressListener = progressListener;
  }

  public void cancel() {
    cancelled = true;
  }

  public void cache() throws IOException {
    long length = dataSource.open(dataSpec);
    // Counting starts at zero and everything is read again, so cached bytes are reported as new;
    // media3 first reports what is already cached and fetches only the rest.
    long cached = 0;
    try {
      int read;
      while ((read = dataSource.read(buffer, 0, buffer.length)) != C.RESULT_END_OF_INPUT) {
        if (cancelled) throw new InterruptedIOException();
        cached += read;
        if (progressListener != null) progressListener.onProgress(length, cached, read);
      }
    } finally {
      dataSource.close();
    }
  }
}
