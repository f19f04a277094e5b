// Stand-in for media3's androidx.media3.datasource.DataSource: reads the bytes of one request.
package androidx.media3.datasource;

import android.net.Uri;
import java.io.IOException;
import java.util.List;
import java.util.Map;

public interface DataSource {
  interface Factory {
    DataSource createDataSource();
  }

  void addTransferListener(TransferListener transferListener);

  /** Returns the number of bytes that the request gives, or C.LENGTH_UNSET. */
  long open(DataSpec dataSpec) throws IOException;

  /** Returns the number of bytes read, or C.RESULT_END_OF_INPUT. */
  int read(byte[] buffer, int offset, int length) throws IOException;

  Uri getUri();

  Map<String, List<String>> getResponseHeaders();

  void close() throws IOException;
}
