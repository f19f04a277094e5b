// Stand-in for media3's androidx.media3.session.MediaSession: serves a player to controllers. The
// controllers of this process reach it in-process: their player calls, custom commands and
// connections arrive here on the main thread and go to the callback and the player as in media3.
package androidx.media3.session;

import android.content.Context;
import android.os.Bundle;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MediaSession {
  private final Player player;
  final Callback callback;
  final Map<ControllerInfo, MediaController> controllers = new LinkedHashMap<>();
  private List<CommandButton> customLayout = Collections.emptyList();

  MediaSession(Context context, Player player, Callback callback) {
    this.player = player;
    this.callback = callback;
  }

  public final Player getPlayer() {
    return player;
  }

  public final void setCustomLayout(List<CommandButton> layout) {
    customLayout = new ArrayList<>(layout);
  }

  final List<CommandButton> getCustomLayout() {
    return customLayout;
  }

  /** Disconnects every controller; their listeners are told. */
  public void release() {
    List<MediaController> connected = new ArrayList<>(controllers.values());
    controllers.clear();
    for (MediaController controller : connected) controller.onSessionReleased();
  }

  boolean connect(ControllerInfo info, MediaController controller) {
    // Only acceptance is read; media3's result also sets the session and player commands the
    // controller may use, which this stub neither holds nor enforces.
    if (!callback.onConnect(this, info).isAccepted) return false;
    controllers.put(info, controller);
    return true;
  }

  void disconnect(ControllerInfo info) {
    if (controllers.remove(info) != null) callback.onDisconnected(this, info);
  }

  void setMediaItems(ControllerInfo info, List<MediaItem> items, int startIndex, long startPositionMs) {
    ListenableFuture<MediaItemsWithStartPosition> resolved =
        callback.onSetMediaItems(this, info, items, startIndex, startPositionMs);
    resolved.addListener(() -> {
      try {
        MediaItemsWithStartPosition result = Futures.getDone(resolved);
        player.setMediaItems(result.mediaItems, result.startIndex, result.startPositionMs);
      } catch (Exception ignored) {
        // A failed resolution leaves the playlist as it is.
      }
    }, MoreExecutors.directExecutor());
  }

  public interface Callback {
    default ConnectionResult onConnect(MediaSession session, ControllerInfo controller) {
      return new ConnectionResult.AcceptedResultBuilder(session).build();
    }

    default void onDisconnected(MediaSession session, ControllerInfo controller) {}

    default ListenableFuture<SessionResult> onCustomCommand(
        MediaSession session, ControllerInfo controller, SessionCommand customCommand, Bundle args) {
      return Futures.immediateFuture(new SessionResult(SessionResult.RESULT_ERROR_NOT_SUPPORTED));
    }

    default ListenableFuture<MediaItemsWithStartPosition> onSetMediaItems(
        MediaSession session, ControllerInfo controller, List<MediaItem> mediaItems, int startIndex, long startPositionMs) {
      // media3's default goes through onAddMediaItems, which fails when any item lacks a local
      // configuration; this stub passes the items on unchanged.
      return Futures.immediateFuture(new MediaItemsWithStartPosition(mediaItems, startIndex, startPositionMs));
    }
  }

  /** A connected controller, as the session sees it. */
  public static final class ControllerInfo {
    private final String packageName;
    private final Bundle connectionHints;

    ControllerInfo(String packageName, Bundle connectionHints) {
      this.packageName = packageName;
      this.connectionHints = connectionHints;
    }

    public String getPackageName() {
      return packageName;
    }

    public Bundle getConnectionHints() {
      return connectionHints;
    }
  }

  public static final class ConnectionResult {
    public final boolean isAccepted;

    private ConnectionResult(boolean isAccepted) {
      this.isAccepted = isAccepted;
    }

    public static final class AcceptedResultBuilder {
      public AcceptedResultBuilder(MediaSession session) {}

      public ConnectionResult build() {
        return new ConnectionResult(true);
      }
    }
  }

  public static final class MediaItemsWithStartPosition {
    public final List<MediaItem> mediaItems;
    public final int startIndex;
    public final long startPositionMs;

    public MediaItemsWithStartPosition(List<MediaItem> mediaItems, int startIndex, long startPositionMs) {
      this.mediaItems = mediaItems;
      this.startIndex = startIndex;
      this.startPositionMs = startPositionMs;
    }
  }
}
