/*
 * Receives media session updates: status and metadata changes, playback state transitions, queue
 * changes, item inserts, removals and reorders by queue id, preload status, and media errors.
 */
package cast.internal;

import com.google.android.gms.cast.MediaError;

import java.util.List;

public interface MediaStatusListener {
    void onStatusUpdated();

    void onQueueChanged(List itemLists, List queueIds, int value);
    
	void onQueueItemsUpdated(com.google.android.gms.cast.MediaQueueItem[] mediaQueue);

    void onItemsInserted(int[] queueIds);
	
    void onItemsRemoved(int[] queueIds);

    void onItemsReordered(int[] queueIds);

    void onPreloadStatus(int[] queueids, int status);

    void onMediaError(MediaError mediaError);

    void onMetadataChanged();

    void onPlaybackStarted();

    void onPlaybackPaused();

    void onPlaybackStopped();

    void onPlaybackEnded();
}
