/*
 * Reports a playback position that never moves backward while the player is playing, by
 * remembering the largest position returned so far. The three on...Changed methods reset that
 * stored value to the raw position, or clear it when not playing, so a seek or item change can
 * lower it again.
 */
package com.norrivo.trackplayer;

import kotlin.jvm.internal.Intrinsics;

import androidx.media3.common.Player;

public final class MonotonicPositionTracker {
    private Long lastPosition;

    private synchronized void updatePosition(Player player) {
        if (player.isPlaying())
            this.lastPosition = player.getCurrentPosition();

        else this.lastPosition = null;
    }

    public final synchronized void reset() {
        this.lastPosition = null;
    }

    public final void onPlaybackStateChanged(Player player) {
        Intrinsics.checkNotNullParameter(player, "player");

        this.updatePosition(player);
    }

    public final void onTimelineChanged(Player player) {
        Intrinsics.checkNotNullParameter(player, "player");

        this.updatePosition(player);
    }

    public final void onMediaItemChanged(Player player) {
        Intrinsics.checkNotNullParameter(player, "player");

        updatePosition(player);
    }

    /**
     * While not playing, it returns the raw position and forgets the stored one. While playing, it
     * returns max(stored, raw): stored 5000 and raw 4800 gives 5000, and a later raw 5200 gives
     * 5200. The first call after a reset uses the raw position alone.
     */
    public final synchronized long getMonotonicPosition(Player player) {
        Intrinsics.checkNotNullParameter(player, "player");

        long rawPos = player.getCurrentPosition();
        if (!player.isPlaying()) {
            this.lastPosition = null;
            return rawPos;
        }

        Long last = this.lastPosition;
        long position = Math.max((last != null) ? last.longValue() : rawPos, rawPos);
        this.lastPosition = position;

        return position;
    }
}
