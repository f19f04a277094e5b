/*
 * Posts a low-importance notification that stands for the app while native code boots the React
 * runtime, and withdraws it on release. The channel id, channel name and small icon come from the
 * saved PlayerConfig, each with a fallback. The notification removes itself after the timeout if
 * release never comes.
 */
package com.norrivo.trackplayer;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;

import trackplayer.models.PlayerConfig;

/**
 * Shows a notification while the React runtime boots from native code, in the channel that
 * PlayerConfig names, for at most timeoutMs milliseconds.
 */
public final class DefaultNotificationHandler implements NotificationHandler {
    static final int NOTIFICATION_ID = 0x7470;
    private NotificationManager manager;

    @Override
    public void showNotification(Context context, long timeoutMs) {
        PlayerConfig config = new PlayerConfig().load(context);
        String channelId = config.getNotificationChannelId() != null ? config.getNotificationChannelId() : "trackplayer";
        String channelName = config.getNotificationChannelName() != null ? config.getNotificationChannelName() : "Playback";
        // getIdentifier gives 0 when the package has no drawable of that name, and then the
        // platform play icon is used below.
        int icon = config.getNotificationSmallIcon() == null ? 0 : context.getResources()
                .getIdentifier(config.getNotificationSmallIcon(), "drawable", context.getPackageName());
        manager = context.getSystemService(NotificationManager.class);
        // Creating the channel on every call does not duplicate it, because the system keeps one
        // channel per id.
        manager.createNotificationChannel(
                new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_LOW));
        Notification notification = new Notification.Builder(context, channelId)
                .setSmallIcon(icon != 0 ? icon : android.R.drawable.ic_media_play)
                .setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
                .setTimeoutAfter(timeoutMs)
                .build();
        manager.notify(NOTIFICATION_ID, notification);
    }

    @Override
    public void release() {
        if (manager != null) manager.cancel(NOTIFICATION_ID);
        manager = null;
    }
}
