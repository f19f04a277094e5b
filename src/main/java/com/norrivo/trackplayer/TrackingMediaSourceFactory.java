/*
 * Wraps each media source built by a delegate factory with the tracking id MediaItemTracker held
 * for that exact MediaItem instance, taking the id out of the tracker as it does so. The wrapper
 * refuses an in-place item update when the incoming item is tracked under an id different from its
 * own. This keeps a marked copy from RefreshController from being applied to a source built for
 * another item.
 */
package com.norrivo.trackplayer;

import kotlin.jvm.internal.Intrinsics;

import androidx.media3.exoplayer.source.ForwardingMediaSourceFactory;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.source.WrappingMediaSource;

import androidx.media3.common.MediaItem;

public final class TrackingMediaSourceFactory extends ForwardingMediaSourceFactory {

    public TrackingMediaSourceFactory(MediaSource.Factory delegate) {
        super(delegate);
        Intrinsics.checkNotNullParameter(delegate, "delegate");
    }

    @Override
    public MediaSource createMediaSource(MediaItem mediaItem) {
        Intrinsics.checkNotNullParameter(mediaItem, "mediaItem");

        MediaSource source = super.createMediaSource(mediaItem);
        Intrinsics.checkNotNullExpressionValue(source, "createMediaSource(...)");
        // Removing the id consumes it, so a second source built for the same instance gets null.
        Long trackingId = MediaItemTracker.INSTANCE.removeTrackingId(mediaItem);

        return new TrackingMediaSource(source, trackingId);
    }

    private static final class TrackingMediaSource extends WrappingMediaSource {

        private final Long trackingId;

        public TrackingMediaSource(MediaSource source, Long trackingId) {

            super(source);
            Intrinsics.checkNotNullParameter(source, "source");
            this.trackingId = trackingId;
        }

        @Override
        public boolean canUpdateMediaItem(MediaItem mediaItem) {

            Intrinsics.checkNotNullParameter(mediaItem, "mediaItem");

            // Untracked items, and items tracked with this source's own id, fall through to the
            // default check. For example, a source with id null and an item tracked as 7 returns
            // false.
            Long currentId = MediaItemTracker.INSTANCE.getTrackingId(mediaItem);
            return currentId == null || Intrinsics.areEqual(currentId, this.trackingId)
                    ? super.canUpdateMediaItem(mediaItem) : false;
        }
    }
}
