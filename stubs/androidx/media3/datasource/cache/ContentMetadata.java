// Stand-in for media3's androidx.media3.datasource.cache.ContentMetadata: values kept per cache key.
package androidx.media3.datasource.cache;

import androidx.media3.common.C;

public interface ContentMetadata {
  String KEY_CONTENT_LENGTH = "exo_len";

  long get(String key, long defaultValue);

  /** The whole length of the content, or C.LENGTH_UNSET when it is not known. */
  static long getContentLength(ContentMetadata contentMetadata) {
    return contentMetadata.get(KEY_CONTENT_LENGTH, C.LENGTH_UNSET);
  }
}
