// Stand-in for media3's androidx.media3.session.MediaController: a Player whose calls go to a
// session. The session is reached in-process: buildAsync() connects on the main thread to the
// service named by the token (creating it as a bind would); player calls and custom commands reach
// the session on the main thread in call order, as media3 sends them to the session; state is read
// from the session's player. Calls made on the main thread, where the session lives, are applied
// at once, as media3's controller shows its own calls at once.
package androidx.media3.session;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.Player;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

public class MediaController implements Player {
  public interface Listener {
    default void onDisconnected(MediaController controller) {}
  }

  final Context context;
  final SessionToken token;
  final Bundle connectionHints;
  final Listener listener;
  final Handler handler = new Handler(Looper.getMainLooper());
  MediaSession session;
  MediaSession.ControllerInfo info;

  MediaController(Context context, SessionToken token, Bundle connectionHints, Listener listener) {
    this.context = context;
    this.token = token;
    this.connectionHints = connectionHints;
    this.listener = listener;
  }

  public static final class Builder {
    final Context context;
    private final SessionToken token;
    private Bundle connectionHints = Bundle.EMPTY;
    private Listener listener = new Listener() {};

    public Builder(Context context, SessionToken token) {
      this.context = context;
      this.token = token;
    }

    public Builder setConnectionHints(Bundle connectionHints) {
      this.connectionHints = connectionHints;
      return this;
    }

    public Builder setListener(Listener listener) {
      this.listener = listener;
      return this;
    }

    public ListenableFuture<MediaController> buildAsync() {
      return connect(new MediaController(context, token, connectionHints, listener));
    }
  }

  /** Connects controller to its session on the main thread; fails when the session refuses it. */
  static <T extends MediaController> ListenableFuture<T> connect(T controller) {
    SettableFuture<T> future = SettableFuture.create();
    controller.handler.post(() -> {
      try {
        MediaSessionService service = MediaSessionService.bind(controller.context, controller.token.componentName);
        MediaSession.ControllerInfo info =
            new MediaSession.ControllerInfo(controller.context.getPackageName(), controller.connectionHints);
        MediaSession session = service.onGetSession(info);
        if (session == null || !session.connect(info, controller)) {
          throw new SecurityException("Session rejected the connection");
        }
        controller.info = info;
        controller.session = session;
        future.set(controller);
      } catch (Exception e) {
        future.setException(e);
      }
    });
    return future;
  }

  void onSessionReleased() {
    session = null;
    listener.onDisconnected(this);
  }

  public final List<CommandButton> getCustomLayout() {
    return session == null ? Collections.emptyList() : session.getCustomLayout();
  }

  public final ListenableFuture<SessionResult> sendCustomCommand(SessionCommand command, Bundle args) {
    SettableFuture<SessionResult> result = SettableFuture.create();
    onMain(() -> {
      if (session == null) {
        result.set(new SessionResult(SessionResult.RESULT_ERROR_SESSION_DISCONNECTED));
      } else {
        // No check is made that command was granted at connection; media3 answers a command the
        // controller was not granted with a permission-denied result, without reaching the session
        // callback.
        result.setFuture(session.callback.onCustomCommand(session, info, command, args));
      }
    });
    return result;
  }

  private void post(Consumer<Player> call) {
    onMain(() -> {
      if (session != null) call.accept(session.getPlayer());
    });
  }

  private void onMain(Runnable call) {
    if (Looper.myLooper() == handler.getLooper()) call.run();
    else handler.post(call);
  }

  private Player player() {
    if (session == null) throw new IllegalStateException("MediaController is not connected");
    return session.getPlayer();
  }

  @Override
  public void release() {
    MediaSession connected = session;
    session = null;
    if (connected != null) connected.disconnect(info);
  }

  @Override
  public void setMediaItem(MediaItem mediaItem) {
    // Index 0 at position 0 stands in for media3's default position, which differs for live items,
    // where it is the live edge.
    setMediaItems(Collections.singletonList(mediaItem), 0, 0);
  }

  @Override
  public void setMediaItems(List<MediaItem> mediaItems, int startIndex, long startPositionMs) {
    onMain(() -> {
      if (session != null) session.setMediaItems(info, mediaItems, startIndex, startPositionMs);
    });
  }

  @Override
  public void addListener(Player.Listener listener) {
    // The listener goes onto the session's player, so its events name that player rather than this
    // controller as media3's do, and it throws when not connected.
    player().addListener(listener);
  }

  @Override
  public void removeListener(Player.Listener listener) {
    player().removeListener(listener);
  }

  @Override
  public boolean isCommandAvailable(int command) {
    // Asks the session's player, while media3's controller answers from the commands the session
    // granted it at connection.
    return player().isCommandAvailable(command);
  }

  @Override
  public void addMediaItem(MediaItem mediaItem) {
    // Added and replaced items go straight to the session's player; media3 first passes items a
    // controller adds through the session callback's onAddMediaItems, which this Callback lacks.
    post(player -> player.addMediaItem(mediaItem));
  }

  @Override
  public void addMediaItem(int index, MediaItem mediaItem) {
    post(player -> player.addMediaItem(index, mediaItem));
  }

  @Override
  public void addMediaItems(List<MediaItem> mediaItems) {
    post(player -> player.addMediaItems(mediaItems));
  }

  @Override
  public void addMediaItems(int index, List<MediaItem> mediaItems) {
    post(player -> player.addMediaItems(index, mediaItems));
  }

  @Override
  public void moveMediaItem(int currentIndex, int newIndex) {
    post(player -> player.moveMediaItem(currentIndex, newIndex));
  }

  @Override
  public void replaceMediaItem(int index, MediaItem mediaItem) {
    post(player -> player.replaceMediaItem(index, mediaItem));
  }

  @Override
  public void removeMediaItem(int index) {
    post(player -> player.removeMediaItem(index));
  }

  @Override
  public void removeMediaItems(int fromIndex, int toIndex) {
    post(player -> player.removeMediaItems(fromIndex, toIndex));
  }

  @Override
  public void clearMediaItems() {
    post(player -> player.clearMediaItems());
  }

  @Override
  public void prepare() {
    post(player -> player.prepare());
  }

  @Override
  public int getPlaybackState() {
    return player().getPlaybackState();
  }

  @Override
  public void play() {
    post(player -> player.play());
  }

  @Override
  public void pause() {
    post(player -> player.pause());
  }

  @Override
  public void stop() {
    post(player -> player.stop());
  }

  @Override
  public void setPlayWhenReady(boolean playWhenReady) {
    post(player -> player.setPlayWhenReady(playWhenReady));
  }

  @Override
  public boolean getPlayWhenReady() {
    return player().getPlayWhenReady();
  }

  @Override
  public boolean isPlaying() {
    return player().isPlaying();
  }

  @Override
  public void setRepeatMode(int repeatMode) {
    post(player -> player.setRepeatMode(repeatMode));
  }

  @Override
  public int getRepeatMode() {
    return player().getRepeatMode();
  }

  @Override
  public void setShuffleModeEnabled(boolean shuffleModeEnabled) {
    post(player -> player.setShuffleModeEnabled(shuffleModeEnabled));
  }

  @Override
  public boolean getShuffleModeEnabled() {
    return player().getShuffleModeEnabled();
  }

  @Override
  public void seekToDefaultPosition() {
    post(player -> player.seekToDefaultPosition());
  }

  @Override
  public void seekTo(long positionMs) {
    post(player -> player.seekTo(positionMs));
  }

  @Override
  public void seekTo(int mediaItemIndex, long positionMs) {
    post(player -> player.seekTo(mediaItemIndex, positionMs));
  }

  @Override
  public void seekBack() {
    post(player -> player.seekBack());
  }

  @Override
  public void seekForward() {
    post(player -> player.seekForward());
  }

  @Override
  public void seekToPrevious() {
    post(player -> player.seekToPrevious());
  }

  @Override
  public void seekToNext() {
    post(player -> player.seekToNext());
  }

  @Override
  public void setPlaybackSpeed(float speed) {
    post(player -> player.setPlaybackSpeed(speed));
  }

  @Override
  public PlaybackParameters getPlaybackParameters() {
    return player().getPlaybackParameters();
  }

  @Override
  public void setVolume(float volume) {
    post(player -> player.setVolume(volume));
  }

  @Override
  public float getVolume() {
    return player().getVolume();
  }

  @Override
  public int getMediaItemCount() {
    return player().getMediaItemCount();
  }

  @Override
  public MediaItem getMediaItemAt(int index) {
    return player().getMediaItemAt(index);
  }

  @Override
  public int getCurrentMediaItemIndex() {
    return player().getCurrentMediaItemIndex();
  }

  @Override
  public MediaItem getCurrentMediaItem() {
    return player().getCurrentMediaItem();
  }

  @Override
  public boolean isCurrentMediaItemLive() {
    return player().isCurrentMediaItemLive();
  }

  @Override
  public long getDuration() {
    return player().getDuration();
  }

  @Override
  public long getCurrentPosition() {
    return player().getCurrentPosition();
  }

  @Override
  public long getBufferedPosition() {
    return player().getBufferedPosition();
  }
}
