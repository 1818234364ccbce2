/*
 * Builds the ongoing playback notification. Tapping it brings MetronomeActivity forward, and its
 * single Stop action sends an ACTION_STOP broadcast. On Android 8 and newer, the channel it posts
 * to is created first if it does not exist.
 */
package com.brilatra.naturalmetronome;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.media.app.NotificationCompat;

public class NotificationHelper {

    /**
     * Used as the channel id by both the builder and createPlaybackChannel, so the two must match.
     */
    public static final String PLAYBACK_CHANNEL_NAME = "playback_channel";
    public static final String ACTION_STOP  = "com.brilatra.naturalmetronome.ACTION_STOP";

    public NotificationHelper() {}

    public static Notification generateNotification(Context context) {

        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            createPlaybackChannel(context);
        }

        //MetronomeActivity Intent
        Intent activityIntent = new Intent(context, MetronomeActivity.class);
        // REORDER_TO_FRONT brings an existing MetronomeActivity instance to the top instead of
        // stacking a new one.
        activityIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        PendingIntent activityPendingIntent = PendingIntent.getActivity(context, 0,
                activityIntent, 0);

        //Stop Action Intent
        Intent stopServiceIntent = new Intent();
        // The intent names only an action and no component, so it reaches whatever receiver is
        // registered for ACTION_STOP.
        stopServiceIntent.setAction(ACTION_STOP);
        PendingIntent stopPendingIntent = PendingIntent.getBroadcast(context.getApplicationContext(), 0, stopServiceIntent, 0);

        android.support.v4.media.app.NotificationCompat.MediaStyle mediaStyle =
                new android.support.v4.media.app.NotificationCompat.MediaStyle();
        // Index 0 is the Stop action, the only one added, so it stays visible when the
        // notification is collapsed.
        mediaStyle.setShowActionsInCompactView(0);

        // PRIORITY_MAX only applies before Android 8; from then on, the channel's low importance
        // decides.
        return new android.support.v4.app.NotificationCompat.Builder(context, PLAYBACK_CHANNEL_NAME)
                .setSmallIcon(R.drawable.notification_metronome)
                .setContentTitle(context.getResources().getString(R.string.app_name))
                .setContentText(context.getResources().getString(R.string.notification_content))
                .setAutoCancel(false)
                .setWhen(0)
                .setContentIntent(activityPendingIntent) //Return to app on click
                .addAction(R.drawable.ic_stop_white_36dp, context.getResources().getString(R.string.stop),
                        stopPendingIntent)
                .setStyle(mediaStyle)
                .setPriority(android.support.v4.app.NotificationCompat.PRIORITY_MAX)
                .build();

    }

    public static void createPlaybackChannel(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Checked first, so calling this on every build creates the channel only once.
        if(notificationManager.getNotificationChannel(NotificationHelper.PLAYBACK_CHANNEL_NAME) == null) {
            // IMPORTANCE_LOW posts without sound; the channel also shows no badge and is public on
            // the lock screen.
            NotificationChannel playbackChannel = new NotificationChannel(
                    PLAYBACK_CHANNEL_NAME,
                    "Background",
                    NotificationManager.IMPORTANCE_LOW
            );
            playbackChannel.setDescription("Metronome Playing");
            playbackChannel.setShowBadge(false);
            playbackChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            notificationManager.createNotificationChannel(playbackChannel);
        }
    }

}
