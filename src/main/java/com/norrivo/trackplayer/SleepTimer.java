/*
 * Runs a sleep timer on a Player in one of two modes. In time mode, a countdown goes down one
 * second per tick call and can fade the volume over its last seconds. In media item mode, the
 * timer ends when playback moves off a chosen index. Expiry is reported to expiryListener with the
 * mode name, and every start, tick and reset notifies changeListener. The caller drives the timer
 * by calling tick once a second and onMediaItemChanged on every item change, since nothing here
 * schedules either. Only time mode pauses the player itself; media item expiry is signalled by
 * returning true.
 */
package com.norrivo.trackplayer;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Intrinsics;

import kotlin.ranges.RangesKt;

import java.util.Map;

import kotlin.jvm.functions.Function1;

import androidx.media3.common.Player;

import kotlin.TuplesKt;

import kotlin.collections.MapsKt;

public final class SleepTimer {
    private final Player player;
    private String mode; // "time", "mediaItem", or null
    private Function1 expiryListener;
    private Function0 changeListener;
    /**
     * Seconds left in time mode. Each tick lowers it by 1.0, and it is set to 0.0 at expiry.
     */
    private double remainingSeconds;
    private double fadeOutSeconds;

    private Integer targetIndex;
    private Integer currentIndex;
    /**
     * Volume before fading began. It is null until the first fading tick, and reset(true) puts it
     * back on the player.
     */
    private Float originalVolume;

    public SleepTimer(Player player) {
        Intrinsics.checkNotNullParameter(player, "player");
        this.player = player;
    }

    public final void cancel() {
        reset(true);
    }

    /**
     * With restoreVolume false, the current, possibly faded, volume is left on the player.
     */
    public final void reset(boolean restoreVolume) {
        if (restoreVolume) {
            Number volume = this.originalVolume;
            if (volume != null) {
                this.player.setVolume(volume.floatValue());
            }
        }

        this.originalVolume = null;
        this.mode = null;
        this.remainingSeconds = 0.0;
        this.fadeOutSeconds = 0.0;
        this.targetIndex = null;
        this.currentIndex = null;

        Function0 listener = this.changeListener;
        if (listener != null) listener.invoke();
    }

    public final String getMode() { return this.mode; }

    /**
     * Returns null when no timer is set. Any mode other than "time" is reported as mediaItem, with
     * index 0 when no target is stored.
     */
    public final Map toMap() {
        String mode = this.mode;
        if (mode == null) return null;

        if (Intrinsics.areEqual(mode, "time")) {
            return MapsKt.mapOf(
                    TuplesKt.to("type", "time"),
                    TuplesKt.to("remainingSeconds", this.remainingSeconds),
                    TuplesKt.to("fadeOutSeconds", this.fadeOutSeconds)
            );
        } else {
            Integer target = this.targetIndex;

            int index = target != null ? target : 0;
            return MapsKt.mapOf(TuplesKt.to("type", "mediaItem"), TuplesKt.to("index", index));
        }
    }

    /**
     * Expires only in mediaItem mode, when the previous index was the target and the new index
     * differs. For example, with target 2, moving from 1 to 2 just records 2, and then moving from
     * 2 to 3 fires expiry and returns true. currentIndex is updated on every path.
     */
    public final boolean onMediaItemChanged(int index) {
        if (!Intrinsics.areEqual(this.mode, "mediaItem")) {
            this.currentIndex = index;
            return false;
        }

        Integer target = this.targetIndex;
        if (target == null || !Intrinsics.areEqual(this.currentIndex, target) || index == target) {
            this.currentIndex = index;
            return false;
        }

        Function1 listener = this.expiryListener;
        if (listener != null) listener.invoke("mediaItem");

        // reset(false) keeps the volume as it is, and currentIndex is written again afterwards
        // because reset cleared it.
        this.reset(false);
        this.currentIndex = index;

        return true;
    }

    public final void setChangeListener(Function0 listener) {
        this.changeListener = listener;
    }

    public final void setExpiryListener(Function1 listener) {
        this.expiryListener = listener;
    }

    public final void startAfterMediaItem(int index) {
        reset(true);

        this.mode = "mediaItem";
        // index is stored directly as the target index.
        this.targetIndex = index;
        // If the player is already on the target index, the next move away from it ends the timer.
        this.currentIndex = player.getCurrentMediaItemIndex();

        Function0 listener = this.changeListener;
        if (listener != null) listener.invoke();
    }

    public final void startTimer(double seconds, double fadeOut) {
        reset(true);

        this.mode = "time";
        this.remainingSeconds = seconds;
        // The fade is capped at the timer length. For example, a 10 s timer with a 30 s fade fades
        // over 10 s.
        this.fadeOutSeconds = RangesKt.coerceAtMost(fadeOut, seconds);

        Function0 listener = this.changeListener;
        if (listener != null) listener.invoke();

        // A zero or negative length pauses and expires at once, after the start has already been
        // reported to changeListener.
        if (seconds <= 0.0) {
            this.player.pause();

            Function1 expiry = this.expiryListener;
            if (expiry != null) expiry.invoke("time");

            this.reset(true);
        }
    }

    public final void tick() {
        if (!Intrinsics.areEqual(this.mode, "time")) return;

        this.remainingSeconds -= 1.0;
        Function0 listener = this.changeListener;
        if(listener != null) listener.invoke();

        // Fade the volume out linearly over the last fadeOutSeconds.
        if (this.fadeOutSeconds > 0.0 && this.remainingSeconds < this.fadeOutSeconds) {
            // The volume is captured only on the first fading tick, so later ticks scale from the
            // original volume rather than the faded one.
            if (this.originalVolume == null) this.originalVolume = this.player.getVolume();

            // For example, with a 10 s fade and 4 s left, the volume becomes 0.4 times the
            // original. The ratio is clamped at 0 once remainingSeconds drops below zero.
            float ratio = (float) Math.max(0.0, this.remainingSeconds / this.fadeOutSeconds);

            Float vol = this.originalVolume;
            this.player.setVolume((vol != null ? vol.floatValue() : 1.0f) * ratio);
        }

        // Expiry happens on the first tick that brings remainingSeconds to zero or below.
        if (this.remainingSeconds > 0.0) return;

        this.remainingSeconds = 0.0;
        this.player.pause();

        Function1 expiry = this.expiryListener;
        if (expiry != null) expiry.invoke("time");

        // reset(true) runs after the pause and puts back the volume from before the fade.
        this.reset(true);
    }

}
