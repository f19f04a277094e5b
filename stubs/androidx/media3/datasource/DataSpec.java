// Stand-in for media3's androidx.media3.datasource.DataSpec: one request of a data source.
package androidx.media3.datasource;

import android.net.Uri;
import androidx.media3.common.C;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class DataSpec {
  public final Uri uri;
  public final long position;
  public final long length;
  public final Map<String, String> httpRequestHeaders;

  public DataSpec(Uri uri) {
    this(uri, 0, C.LENGTH_UNSET, Collections.emptyMap());
  }

  private DataSpec(Uri uri, long position, long length, Map<String, String> headers) {
    this.uri = uri;
    this.position = position;
    this.length = length;
    this.httpRequestHeaders = Collections.unmodifiableMap(new LinkedHashMap<>(headers));
  }

  public Builder buildUpon() {
    Builder builder = new Builder();
    builder.uri = uri;
    builder.position = position;
    builder.length = length;
    builder.headers = httpRequestHeaders;
    return builder;
  }

  public static final class Builder {
    private Uri uri;
    private long position;
    private long length = C.LENGTH_UNSET;
    private Map<String, String> headers = Collections.emptyMap();

    public Builder setHttpRequestHeaders(Map<String, String> headers) {
      this.headers = headers;
      return this;
    }

    public DataSpec build() {
      // A spec with a null uri builds here; media3 throws when no URI was set.
      return new DataSpec(uri, position, length, headers);
    }
  }
}
