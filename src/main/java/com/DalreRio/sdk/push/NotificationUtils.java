/*
 * Wraps a context to post notifications on the single channel "flow_game". The constructor creates
 * that high-importance channel on Android 8 and later. Older versions have no channels, so
 * priority is set on each builder instead. Plain messages are posted either under a caller-chosen
 * id or under the fixed id 1. Progress notifications are always posted under id 0, so each call
 * updates the same entry.
 */
package com.DalreRio.sdk.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.DalreRio.sdk.commom.ApkInfo;

public class NotificationUtils extends ContextWrapper {
    public static final String CHANNEL_ID = "flow_game";
    private static final String CHANNEL_NAME = "Flow_Notification";
    private static final String CHANNEL_DESCRIPTION = "this is default channel!";
    /**
     * Fetched on first use by getManager and then cached.
     */
    private NotificationManager mManager;

    public NotificationUtils(Context base) {
        super(base);

        // Notification channels exist only from API 26; earlier versions rely on the builder
        // priorities below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void createNotificationChannel() {
        // Once a channel exists the system keeps its importance, so later changes here do not
        // reach users who already have it.
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
        // Secret visibility hides these notifications on a secure lock screen.
        channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
        channel.canShowBadge();
        channel.enableVibration(true);
        channel.getAudioAttributes();
        getManager().createNotificationChannel(channel);
    }

    private NotificationManager getManager() {
        if (mManager == null) {
            mManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return mManager;
    }

    private NotificationCompat.Builder getNotification(String title, String content, PendingIntent pendingActivityIntent) {
        NotificationCompat.Builder builder = null;
        // On O and later, importance comes from the channel; before O, high priority is set so the
        // message can peek.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID);
        } else {
            builder = new NotificationCompat.Builder(getApplicationContext());
            builder.setPriority(Notification.PRIORITY_HIGH);
        }
        builder.setContentTitle(title);
        builder.setContentText(content);
        // Both icons are derived from the app's own icon through ApkInfo.
        builder.setSmallIcon(ApkInfo.getAppIcon(getApplicationContext()));
        builder.setLargeIcon(ApkInfo.getAppIconBitmap(getApplicationContext()));
        // This default sound applies only before O; from O on, the channel decides the sound.
        builder.setDefaults(Notification.DEFAULT_SOUND);
        builder.setAutoCancel(true);
        builder.setContentIntent(pendingActivityIntent);

        return builder;
    }

    public void sendNotification(String title, String content, PendingIntent pendingActivityIntent) {
        NotificationCompat.Builder builder = getNotification(title, content, pendingActivityIntent);
        // The fixed id 1 means each call through this overload replaces the previous notification
        // posted through it.
        getManager().notify(1, builder.build());
    }

    public void sendNotification(int notificationId, String title, String content, PendingIntent pendingActivityIntent) {
        NotificationCompat.Builder builder = getNotification(title, content, pendingActivityIntent);
        // Reusing an id replaces that notification; different ids stack.
        getManager().notify(notificationId, builder.build());
    }

    private NotificationCompat.Builder getNotificationProgress(String title, String content, int progress, PendingIntent pendingActivityIntent) {
        NotificationCompat.Builder builder = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID);
        } else {
            builder = new NotificationCompat.Builder(getApplicationContext());
            // Progress uses default rather than high priority before O, so it is less intrusive
            // than plain messages.
            builder.setPriority(Notification.PRIORITY_DEFAULT);
        }
        builder.setContentTitle(title);
        builder.setContentText(content);
        builder.setSmallIcon(ApkInfo.getAppIcon(getApplicationContext()));
        builder.setLargeIcon(ApkInfo.getAppIconBitmap(getApplicationContext()));
        // Only 0..99 shows a bar. Values such as 100, negative or above 100 clear the bar and
        // replace the caller's content with the done text.
        if (progress >= 0 && progress < 100) {
            // With max 100 the value reads as a percent, e.g. 42 fills 42% of a determinate bar.
            builder.setProgress(100, progress, false);
        } else {
            builder.setProgress(0, 0, false);
            builder.setContentText("下载完成");
        }
        builder.setAutoCancel(true);
        // Each update re-posts id 0; only the first one may sound, vibrate or peek.
        builder.setOnlyAlertOnce(true);
        // The timestamp is refreshed on every update, so the shown time tracks the latest
        // progress.
        builder.setWhen(System.currentTimeMillis());
        builder.setContentIntent(pendingActivityIntent);

        return builder;
    }

    public void sendNotificationProgress(String title, String content, int progress, PendingIntent pendingActivityIntent) {
        NotificationCompat.Builder builder = getNotificationProgress(title, content, progress, pendingActivityIntent);
        // The fixed id 0 updates one progress notification in place and is separate from id 1 used
        // above.
        getManager().notify(0, builder.build());
    }

}
