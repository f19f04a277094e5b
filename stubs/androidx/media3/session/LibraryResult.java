// Stand-in for media3's androidx.media3.session.LibraryResult: the outcome of a library request.
package androidx.media3.session;

import androidx.media3.common.MediaItem;
import com.google.common.collect.ImmutableList;
import java.util.List;

public final class LibraryResult<V> {
  public static final int RESULT_SUCCESS = 0;
  public static final int RESULT_ERROR_BAD_VALUE = -3;
  public static final int RESULT_ERROR_NOT_SUPPORTED = -6;

  public final int resultCode;
  public final V value;

  private LibraryResult(int resultCode, V value) {
    this.resultCode = resultCode;
    this.value = value;
  }

  public static LibraryResult<MediaItem> ofItem(MediaItem item, MediaLibraryService.LibraryParams params) {
    // Drops params and skips media3's checks that the item has a media ID and browsable and
    // playable flags.
    return new LibraryResult<>(RESULT_SUCCESS, item);
  }

  public static LibraryResult<ImmutableList<MediaItem>> ofItemList(List<MediaItem> items, MediaLibraryService.LibraryParams params) {
    return new LibraryResult<>(RESULT_SUCCESS, ImmutableList.copyOf(items));
  }

  public static <V> LibraryResult<V> ofError(int errorCode) {
    return new LibraryResult<>(errorCode, null);
  }
}
