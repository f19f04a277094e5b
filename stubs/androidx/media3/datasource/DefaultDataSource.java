// Stand-in for media3's androidx.media3.datasource.DefaultDataSource: reads file: URIs and paths
// from disk and http(s): through HttpURLConnection, with the request's headers.
package androidx.media3.datasource;

import android.content.Context;
import android.net.Uri;
import androidx.media3.common.C;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class DefaultDataSource implements DataSource {
  private Uri uri;
  private InputStream stream;
  private HttpURLConnection connection;

  public DefaultDataSource(Context context) {}

  public static final class Factory implements DataSource.Factory {
    private final Context context;

    public Factory(Context context) {
      this.context = context.getApplicationContext();
    }

    @Override
    public DataSource createDataSource() {
      return new DefaultDataSource(context);
    }
  }

  /**
   * The listener is dropped, so it hears of no transfers; media3 passes it to the sources it
   * opens.
   */
  @Override
  public void addTransferListener(TransferListener transferListener) {}

  @Override
  public long open(DataSpec dataSpec) throws IOException {
    uri = dataSpec.uri;
    String scheme = uri.getScheme();
    // Only file paths and what HttpURLConnection opens are read, where media3 also reads asset,
    // content, data and raw resource URIs; dataSpec.length never bounds the read.
    if (scheme == null || scheme.equals("file")) {
      FileInputStream input = new FileInputStream(uri.getPath());
      stream = input;
      input.skip(dataSpec.position);
      return input.getChannel().size() - dataSpec.position;
    }
    connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
    for (Map.Entry<String, String> header : dataSpec.httpRequestHeaders.entrySet()) {
      connection.setRequestProperty(header.getKey(), header.getValue());
    }
    if (dataSpec.position > 0) connection.setRequestProperty("Range", "bytes=" + dataSpec.position + "-");
    int code = connection.getResponseCode();
    if (code / 100 != 2) throw new IOException("HTTP " + code + " for " + uri);
    stream = connection.getInputStream();
    long length = connection.getContentLengthLong();
    return length < 0 ? C.LENGTH_UNSET : length;
  }

  @Override
  public int read(byte[] buffer, int offset, int length) throws IOException {
    return stream.read(buffer, offset, length);
  }

  @Override
  public Uri getUri() {
    return uri;
  }

  @Override
  public Map<String, List<String>> getResponseHeaders() {
    return connection == null ? Collections.emptyMap() : connection.getHeaderFields();
  }

  @Override
  public void close() throws IOException {
    if (stream != null) stream.close();
    if (connection != null) connection.disconnect();
    stream = null;
    connection = null;
  }
}
