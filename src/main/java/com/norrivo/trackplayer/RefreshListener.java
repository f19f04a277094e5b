/*
 * Watches one player and clears the refresh tagged with its generation through RefreshController
 * once that refresh is over. Timeline and media item changes clear only when the playlist no
 * longer matches the snapshot, while errors and the listed states clear without that check.
 * RefreshController ignores each clear unless the stored state still carries this listener's
 * generation, so a stale listener cannot end a newer refresh.
 */
package com.norrivo.trackplayer;

import kotlin.jvm.internal.Intrinsics;

import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.common.Timeline;

/**
 * Ends the refresh for its own generation in three cases. The playlist or current item no longer
 * matches the snapshot, playback fails, or the state becomes STATE_IDLE, STATE_READY or
 * STATE_ENDED.
 */
public final class RefreshListener implements Player.Listener {

    final Player player;
    final long generation;

    RefreshListener(Player player, long generation) {
        this.player = player;
        this.generation = generation;
    }

    @Override
    public void onTimelineChanged(Timeline timeline, int reason) {

        Intrinsics.checkNotNullParameter(timeline, "timeline");
        RefreshController controller = RefreshController.INSTANCE;

        if (
                !RefreshController.isRefreshCurrent(controller, player, generation)
        ) RefreshController.clearRefresh(controller, player, generation);

    }

    @Override
    public void onMediaItemTransition(MediaItem mediaItem, int reason) {

        RefreshController controller = RefreshController.INSTANCE;

        if (
                !RefreshController.isRefreshCurrent(controller, player, generation)
        ) RefreshController.clearRefresh(controller, player, generation);
    }

    @Override
    public void onPlayerError(PlaybackException error) {

        Intrinsics.checkNotNullParameter(error, "error");
        RefreshController.clearRefresh(RefreshController.INSTANCE, player, generation);
    }

    @Override
    public void onPlaybackStateChanged(int playbackState) {

        switch (playbackState) {

            // STATE_BUFFERING is the only player state left out, so the refresh stays registered
            // while the swapped item loads.
            case Player.STATE_IDLE:
            case Player.STATE_READY:
            case Player.STATE_ENDED:
                RefreshController.clearRefresh(RefreshController.INSTANCE, player, generation);
                break;

        }

    }

}
