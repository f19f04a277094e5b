// Stand-in for media3's androidx.media3.session.MediaBrowser: a controller that also browses the
// library of a MediaLibraryService (as a car or another remote browser does), reached in-process.
package androidx.media3.session;

import android.content.Context;
import android.os.Bundle;
import androidx.media3.common.MediaItem;
import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import java.util.function.Supplier;

public final class MediaBrowser extends MediaController {
  public interface Listener extends MediaController.Listener {
    default void onChildrenChanged(MediaBrowser browser, String parentId, int itemCount, MediaLibraryService.LibraryParams params) {}
  }

  private MediaBrowser(Context context, SessionToken token, Listener listener) {
    super(context, token, Bundle.EMPTY, listener);
  }

  public static final class Builder {
    private final Context context;
    private final SessionToken token;
    private Listener listener = new Listener() {};

    public Builder(Context context, SessionToken token) {
      this.context = context;
      this.token = token;
    }

    public Builder setListener(Listener listener) {
      this.listener = listener;
      return this;
    }

    public ListenableFuture<MediaBrowser> buildAsync() {
      return connect(new MediaBrowser(context, token, listener));
    }
  }

  public ListenableFuture<LibraryResult<MediaItem>> getLibraryRoot(MediaLibraryService.LibraryParams params) {
    return request(() -> library().libraryCallback.onGetLibraryRoot(library(), info, params));
  }

  public ListenableFuture<LibraryResult<MediaItem>> getItem(String mediaId) {
    // An empty mediaId is passed on here, where media3's browser rejects it before sending.
    return request(() -> library().libraryCallback.onGetItem(library(), info, mediaId));
  }

  public ListenableFuture<LibraryResult<ImmutableList<MediaItem>>> getChildren(
      String parentId, int page, int pageSize, MediaLibraryService.LibraryParams params) {
    // Passes any arguments on, while media3's browser rejects an empty parentId, a page below 0 or
    // a pageSize below 1 before sending.
    return request(() -> library().libraryCallback.onGetChildren(library(), info, parentId, page, pageSize, params));
  }

  void onChildrenChanged(String parentId, int itemCount, MediaLibraryService.LibraryParams params) {
    handler.post(() -> ((Listener) listener).onChildrenChanged(this, parentId, itemCount, params));
  }

  private MediaLibraryService.MediaLibrarySession library() {
    return (MediaLibraryService.MediaLibrarySession) session;
  }

  private <V> ListenableFuture<V> request(Supplier<ListenableFuture<V>> call) {
    SettableFuture<V> result = SettableFuture.create();
    handler.post(() -> result.setFuture(call.get()));
    return result;
  }
}
