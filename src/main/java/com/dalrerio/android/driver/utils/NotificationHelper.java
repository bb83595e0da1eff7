/*
 * Posts and cancels system notifications through one reused NotificationCompat builder.
 * showNotification only fills the builder; nothing appears until notifyById or
 * showDefaultNotification posts it, so those calls must come after it. Posting under the same id
 * replaces the earlier notification, and the default id is 11.
 */
package com.dalrerio.android.driver.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.dalrerio.android.driver.R;
import com.dalrerio.android.driver.activity.MainActivity;

/**
 * 接受通知用NotificationManager弹出一个系统通知
 */
public class NotificationHelper {

    Context context;
    NotificationManager notificationManager;
    final int defaultNotificationId = 11;
    /**
     * Reused across calls, so settings from an earlier showNotification stay in place until they
     * are overwritten.
     */
    NotificationCompat.Builder builder;

    public NotificationHelper(Context context) {
        this.context = context;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        builder = new NotificationCompat.Builder(context);
    }

    public void showNotification(String message, String content, PendingIntent intent) {

        // The fallback opens MainActivity; it is built on every call, even when the caller passes
        // its own intent.
        PendingIntent pi = createPendingIntent(32);
        if (intent == null) {
            //如果上层没有传入Intent 则采用默认行为
            intent = pi;
        }
        builder.setContentTitle(message);
        builder.setContentText(content);
        builder.setContentIntent(intent);
        builder.setTicker(message);
        builder.setWhen(System.currentTimeMillis());
        builder.setDefaults(16);
        builder.setOngoing(false);
        builder.setSmallIcon(R.mipmap.ic_launcher);
    }

    public void showDefaultNotification() {
        notifyById(defaultNotificationId);
    }

    public void notifyById(int id) {
        // Builds the notification from whatever the builder holds at this moment.
        Notification notification = builder.getNotification();
        notificationManager.notify(id, notification);
    }

    private PendingIntent createPendingIntent(int flag) {

        Intent intent = new Intent(context, MainActivity.class);
        // The fixed request code 1 makes every call refer to the same pending intent for
        // MainActivity.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 1, intent, flag);
        return pendingIntent;
    }


    public void cancelDefaultNotification() {
        cancelById(defaultNotificationId);
    }

    public void cancelById(int id) {
        notificationManager.cancel(id);
    }

}
