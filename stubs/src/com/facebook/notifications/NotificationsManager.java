// Stand-in for Facebook's NotificationsManager (in-app notifications): presentNotification posts a
// plain notification through NotificationManager, titled by the bundle's "title" (else the app's
// name) with its "body" (else "message") as text, that opens the given intent when tapped.
package com.facebook.notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import java.util.concurrent.atomic.AtomicInteger;

public final class NotificationsManager {

    private static final String CHANNEL_ID = "notifications";
    private static final AtomicInteger nextId = new AtomicInteger(1);

    private NotificationsManager() {
    }

    public static void presentNotification(Context context, Bundle notificationBundle,
                                           Intent notificationIntent) {
        NotificationManager manager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        CharSequence appName = context.getApplicationInfo().loadLabel(context.getPackageManager());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, appName,
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        String title = notificationBundle.getString("title");
        String body = notificationBundle.getString("body", notificationBundle.getString("message"));
        int id = nextId.getAndIncrement();
        int flags = PendingIntent.FLAG_UPDATE_CURRENT
                | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
        PendingIntent contentIntent = PendingIntent.getActivity(context, id, notificationIntent, flags);
        int icon = context.getApplicationInfo().icon;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(icon != 0 ? icon : android.R.drawable.sym_def_app_icon)
                .setContentTitle(title != null ? title : appName)
                .setContentText(body)
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        manager.notify(id, builder.build());
    }
}
