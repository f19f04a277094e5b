/*
 * Keeps one process-wide map from MediaItem instances to long tracking ids, with every access
 * locked on the map itself. IdentityHashMap compares keys by identity, so a separate MediaItem
 * that is equal by value never sees another instance's id.
 */
package com.norrivo.trackplayer;

import kotlin.jvm.internal.Intrinsics;

import java.util.IdentityHashMap;

import androidx.media3.common.MediaItem;

public final class MediaItemTracker {
    public static final MediaItemTracker INSTANCE = new MediaItemTracker();
    private static final IdentityHashMap trackingIds = new IdentityHashMap();

    private MediaItemTracker() {}

    /**
     * Reads and removes the id in one locked step, so only one caller can take a given id. It
     * returns null when the instance has no id.
     */
    public final Long removeTrackingId(MediaItem mediaItem) {
        Intrinsics.checkNotNullParameter(mediaItem, "mediaItem");

        synchronized (MediaItemTracker.trackingIds) {
            return (Long) MediaItemTracker.trackingIds.remove(mediaItem);
        }
    }

    public final void clearTrackingId(MediaItem mediaItem) {
        Intrinsics.checkNotNullParameter(mediaItem, "mediaItem");

        synchronized (MediaItemTracker.trackingIds) {
            MediaItemTracker.trackingIds.remove(mediaItem);
        }
    }

    public final void putTrackingId(MediaItem mediaItem, long trackingId) {
        Intrinsics.checkNotNullParameter(mediaItem, "mediaItem");

        synchronized (MediaItemTracker.trackingIds) {
            MediaItemTracker.trackingIds.put(mediaItem, trackingId);
        }
    }

    public final Long getTrackingId(MediaItem mediaItem) {
        Intrinsics.checkNotNullParameter(mediaItem, "mediaItem");

        synchronized (MediaItemTracker.trackingIds) {
            return (Long) MediaItemTracker.trackingIds.get(mediaItem);
        }
    }
}
