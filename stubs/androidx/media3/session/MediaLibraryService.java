// Stand-in for media3's androidx.media3.session.MediaLibraryService: a session service that also
// serves a browsable library to MediaBrowsers (car and other remote browsers).
package androidx.media3.session;

import android.os.Bundle;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

public abstract class MediaLibraryService extends MediaSessionService {
  @Override
  public abstract MediaLibrarySession onGetSession(MediaSession.ControllerInfo controllerInfo);

  /** Options a browser sends with a library request. */
  public static final class LibraryParams {
    /**
     * Only extras are kept; media3's params also carry recent, offline and suggested flags.
     */
    public final Bundle extras;

    LibraryParams(Bundle extras) {
      this.extras = extras;
    }
  }

  public static final class MediaLibrarySession extends MediaSession {
    final Callback libraryCallback;

    private MediaLibrarySession(MediaLibraryService service, Player player, Callback callback) {
      super(service, player, callback);
      this.libraryCallback = callback;
    }

    /** Tells the connected browsers that parentId's children changed. */
    public void notifyChildrenChanged(String parentId, int itemCount, LibraryParams params) {
      // Every connected browser is told, while media3 tells only browsers subscribed to parentId.
      for (MediaController controller : controllers.values()) {
        if (controller instanceof MediaBrowser) {
          ((MediaBrowser) controller).onChildrenChanged(parentId, itemCount, params);
        }
      }
    }

    public interface Callback extends MediaSession.Callback {
      default ListenableFuture<LibraryResult<MediaItem>> onGetLibraryRoot(
          MediaLibrarySession session, ControllerInfo browser, LibraryParams params) {
        return Futures.immediateFuture(LibraryResult.ofError(LibraryResult.RESULT_ERROR_NOT_SUPPORTED));
      }

      default ListenableFuture<LibraryResult<MediaItem>> onGetItem(
          MediaLibrarySession session, ControllerInfo browser, String mediaId) {
        return Futures.immediateFuture(LibraryResult.ofError(LibraryResult.RESULT_ERROR_NOT_SUPPORTED));
      }

      default ListenableFuture<LibraryResult<ImmutableList<MediaItem>>> onGetChildren(
          MediaLibrarySession session, ControllerInfo browser, String parentId, int page, int pageSize, LibraryParams params) {
        return Futures.immediateFuture(LibraryResult.ofError(LibraryResult.RESULT_ERROR_NOT_SUPPORTED));
      }
    }

    public static final class Builder {
      private final MediaLibraryService service;
      private final Player player;
      private final Callback callback;

      public Builder(MediaLibraryService service, Player player, Callback callback) {
        this.service = service;
        this.player = player;
        this.callback = callback;
      }

      public MediaLibrarySession build() {
        return new MediaLibrarySession(service, player, callback);
      }
    }
  }
}
