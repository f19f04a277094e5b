/*
 * Contract for showing a notification with a millisecond timeout, and for release.
 */
package com.norrivo.trackplayer;

import android.content.Context;

public interface NotificationHandler {
    void showNotification(Context context, long timeoutMs);
    void release();
}
