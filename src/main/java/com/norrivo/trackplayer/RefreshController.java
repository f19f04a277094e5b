/*
 * Returns a live stream to its default position. When the player cannot seek there itself, it
 * restarts the stream by swapping the current MediaItem for a fresh copy and preparing again. Each
 * such refresh is stored per Player in a shared identity map as a RefreshState. The state holds a
 * snapshot of the playlist and a generation number from a global counter, and the copy is
 * registered with MediaItemTracker under that number. A RefreshListener on the player calls
 * isRefreshCurrent and clearRefresh, which remove the state, the tracking id and the listener
 * together. Because of the generation check, a listener from an older refresh leaves a newer one
 * alone.
 */
package com.norrivo.trackplayer;

import kotlin.jvm.internal.Intrinsics;

import kotlin.ranges.RangesKt;

import trackplayer.models.LiveResumeBehavior;

import android.os.BaseBundle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import androidx.media3.common.MediaItem;
import androidx.media3.common.MediaMetadata;
import androidx.media3.common.Player;

import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;

public final class RefreshController {

    public static final RefreshController INSTANCE = new RefreshController();
    private static final IdentityHashMap refreshStates = new IdentityHashMap();
    private static final AtomicLong generationCounter = new AtomicLong();

    private RefreshController() {}

    /**
     * Static entry points through which RefreshListener reaches the private match and clear
     * methods.
     */
    public static final void clearRefresh(RefreshController controller, Player player, long generation) {
        controller.clearRefreshState(player, generation);
    }

    public static final boolean isRefreshCurrent(RefreshController controller, Player player, long generation) {
        return controller.matchesRefreshState(player, generation);
    }

    /**
     * Reads the live flag only from the "isLive" key in the current item's metadata extras. A
     * missing item, metadata, extras or key all count as not live.
     */
    public final boolean isLiveStream(Player player) {
        Intrinsics.checkNotNullParameter(player, "player");

        MediaItem currentItem = player.getCurrentMediaItem();
        if (currentItem != null) {
            MediaMetadata metadata = currentItem.mediaMetadata;
            if (metadata != null) {
                BaseBundle extras = metadata.extras;
                if (extras != null && extras.getBoolean("isLive", false)) return true;
            }
        }

        return false;
    }

    public final void handleBehavior(Player player, LiveResumeBehavior behavior, PlaybackRoute route) {
        Intrinsics.checkNotNullParameter(player, "player");
        Intrinsics.checkNotNullParameter(behavior, "behavior");
        Intrinsics.checkNotNullParameter(route, "route");

        // Only LIVE_EDGE tries the seek. play() is called either way, even when the seek or
        // refresh was refused.
        if (behavior == LiveResumeBehavior.LIVE_EDGE) seekToLiveEdge(player, route);
        player.play();
    }

    // Returns true if a seek/refresh was initiated; false otherwise.
    public final boolean seekToLiveEdge(Player player, PlaybackRoute route) {
        Intrinsics.checkNotNullParameter(player, "player");
        Intrinsics.checkNotNullParameter(route, "route");

        if (!isLiveStream(player)) return false;
        // Saved before seeking or refreshing and written back at the end, so the caller's
        // play-when-ready setting survives the operation.
        boolean shouldPlay = player.getPlayWhenReady();

        // Cast routes, and items the player itself reports as live, seek in place. Items marked
        // live only in their extras go through tryStartRefresh instead.
        if (route == PlaybackRoute.REMOTE_CAST || player.isCurrentMediaItemLive()) {
            if (!player.isCommandAvailable(Player.COMMAND_SEEK_TO_DEFAULT_POSITION)) return false;
            player.seekToDefaultPosition();

            // Only the local route re-prepares here, and only in STATE_IDLE with COMMAND_PREPARE
            // available.
            if (route == PlaybackRoute.LOCAL && player.getPlaybackState() == Player.STATE_IDLE && player.isCommandAvailable(Player.COMMAND_PREPARE))
                player.prepare();

        } else if (!tryStartRefresh(player)) return false;

        player.setPlayWhenReady(shouldPlay);
        return true;
    }

    /**
     * True only when three things hold: the stored state has this generation, the current index
     * and item count match the snapshot, and each item at index i equals the snapshot item by
     * equals. Because the check is by equals, the value-equal marked copy at currentIndex still
     * matches the snapshot's original item.
     */
    private final boolean matchesRefreshState(Player player, long generation) {

        synchronized (RefreshController.refreshStates) {

            RefreshState state = (RefreshState) RefreshController.refreshStates.get(player);

            if (state != null && state.getGeneration() == generation &&
                    player.getCurrentMediaItemIndex() == state.getCurrentIndex() &&
                    player.getMediaItemCount() == state.getItems().size()) {

                Iterable indices = CollectionsKt.getIndices(state.getItems());
                // An empty snapshot counts as matching without comparing any items.
                if (indices instanceof Collection && ((Collection) indices).isEmpty()) return true;

                Iterator iterator = indices.iterator();

                while (iterator.hasNext()) {
                    int index = ((IntIterator) iterator).nextInt();
                    if (!Intrinsics.areEqual(player.getMediaItemAt(index), state.getItems().get(index))) return false;
                }

                return true;
            }

            return false;
        }
    }

    /**
     * Does nothing unless the stored state carries this generation. Otherwise, under the lock, it
     * removes the map entry, the marked item's tracking id and the listener together.
     */
    private final void clearRefreshState(Player player, long generation) {
        synchronized (refreshStates) {
            RefreshState state = (RefreshState) refreshStates.get(player);

            if (state != null && state.getGeneration() == generation) {
                refreshStates.remove(player);
                MediaItemTracker.INSTANCE.clearTrackingId(state.getMarkedItem());

                player.removeListener(state.getListener());
            }
        }

    }

    /**
     * Needs COMMAND_CHANGE_MEDIA_ITEMS, COMMAND_PREPARE and COMMAND_SEEK_TO_DEFAULT_POSITION and a
     * non-empty playlist. Otherwise it returns false without side effects.
     */
    private final boolean tryStartRefresh(Player player) {
        if (!player.isCommandAvailable(Player.COMMAND_CHANGE_MEDIA_ITEMS)) return false;
        if (!player.isCommandAvailable(Player.COMMAND_PREPARE)) return false;
        if (!player.isCommandAvailable(Player.COMMAND_SEEK_TO_DEFAULT_POSITION)) return false;

        if (player.getMediaItemCount() == 0) return false;

        synchronized (refreshStates) {
            // A refresh already running for this player is reported as started, and no second
            // snapshot or listener is added.
            if (RefreshController.refreshStates.containsKey(player)) return true;
            // The counter is static and only increments, so each generation is unique across all
            // players.
            long generation = generationCounter.incrementAndGet();

            int itemCount = player.getMediaItemCount();
            ArrayList items = new ArrayList(itemCount);

            int i;
            // Copies the playlist as it is before the swap. matchesRefreshState compares the
            // player against this snapshot later.
            for (i = 0; i < itemCount; ++i) items.add(player.getMediaItemAt(i));

            // Clamps the index into 0..itemCount-1. For example, with 3 items, 5 becomes 2 and -1
            // becomes 0.
            int currentIndex = RangesKt.coerceIn(player.getCurrentMediaItemIndex(), CollectionsKt.getIndices(items));
            // Builds a new instance from the current item. It is equal by value, but it is a
            // separate key in MediaItemTracker's identity map, so only this copy carries the
            // generation.
            MediaItem markedItem = ((MediaItem) items.get(currentIndex)).buildUpon().build();

            Intrinsics.checkNotNullExpressionValue(markedItem, "build(...)");
            Player.Listener listener = new RefreshListener(player, generation);

            // The state and listener are stored before replaceMediaItem runs, so a callback caused
            // by the swap finds this refresh's state.
            refreshStates.put(player, new RefreshState(generation, currentIndex, items, markedItem, listener));
            player.addListener(listener);

            // The id is put in place before the swap, so TrackingMediaSourceFactory can find it
            // when it builds a source for markedItem.
            MediaItemTracker.INSTANCE.putTrackingId(markedItem, generation);
            try {
                player.replaceMediaItem(currentIndex, markedItem);
            } catch (RuntimeException ex) {
                MediaItemTracker.INSTANCE.clearTrackingId(markedItem);
                INSTANCE.clearRefreshState(player, generation);

                throw ex;
            }
        }

        // The seek and prepare run outside the lock, after the state is fully registered.
        player.seekToDefaultPosition();
        player.prepare();
        return true;
    }

    /**
     * Holds one refresh's snapshot. equals, hashCode and toString cover all five fields.
     */
    private static final class RefreshState {

        private final long generation;
        private final int currentIndex;
        private final List items;
        private final MediaItem markedItem;
        private final Player.Listener listener;

        RefreshState(long generation, int currentIndex, List items, MediaItem markedItem, Player.Listener listener) {
            this.generation = generation;
            this.currentIndex = currentIndex;
            this.items = items;
            this.markedItem = markedItem;
            this.listener = listener;

            Intrinsics.checkNotNullParameter(items, "items");
            Intrinsics.checkNotNullParameter(markedItem, "markedItem");
            Intrinsics.checkNotNullParameter(listener, "listener");
        }

        public final long getGeneration() { return this.generation; }

        public final int getCurrentIndex() { return this.currentIndex; }

        public final List getItems() { return items; }

        public final MediaItem getMarkedItem(){ return markedItem; }

        public final Player.Listener getListener() { return listener; }

        @Override
        public int hashCode() {
            return (
                    ((
                            (Long.hashCode(this.generation) * 31 + Integer.hashCode(this.currentIndex)) * 31
                    ) + items.hashCode()) * 31 + markedItem.hashCode()) * 31
                    + listener.hashCode();
        }

        public boolean equals(Object obj) {

            if (this == obj) return true;
            if (!(obj instanceof RefreshState)) return false;

            RefreshState other = (RefreshState) obj;

            if (this.generation != other.generation) return false;
            if (this.currentIndex != other.currentIndex) return false;
            if (!Intrinsics.areEqual(this.items, other.items)) return false;
            if (!Intrinsics.areEqual(this.markedItem, other.markedItem)) return false;
            if (!Intrinsics.areEqual(this.listener, other.listener)) return false;

            return true;
        }

        public String toString() {

            return (
                    "RefreshState(generation=" + this.generation
                            + ", currentIndex=" + this.currentIndex
                            + ", items=" + this.items
                            + ", markedItem=" + this.markedItem
                            + ", listener=" + this.listener
                            + ")"
            );
        }

    }

}
