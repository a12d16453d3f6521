/*
 * Builds and posts one notification from a NotificationObject. Its channel is created first, then
 * a tap intent opens FileListActivity carrying the type key that LocalNotificationHandler maps to
 * an action; title, text, style, icon, color, priority and auto-cancel all come from the object.
 */
package com.melrilix.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.melrilix.glovius.FileListActivity;
import com.melrilix.utils.MathUtils;

public class LocalNotificationCreator {

    Context context;
    NotificationManagerCompat mNotificationManagerCompat;

    public LocalNotificationCreator(Context context) {
        this.context = context;
        mNotificationManagerCompat = NotificationManagerCompat.from(context.getApplicationContext());
    }

    public void generateNotification(NotificationObject notificationObject, String key) {
        // On API levels below 26 NotificationUtils returns null, and the builder then gets no
        // channel.
        String channelID = NotificationUtils.createNotificationChannel(this.context, notificationObject.getChannelID());

        Intent handleInappIntent = new Intent(this.context, FileListActivity.class);
        handleInappIntent.putExtra("localnotification", true);
        handleInappIntent.putExtra("notificationtype", key);
        // If FileListActivity is already in the task, the activities above it are finished.
        handleInappIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        int notificationId = MathUtils.generateRandomNumber(1, 1000000);
        // ONE_SHOT lets the tap intent be used only once; IMMUTABLE keeps its extras from being
        // changed by the receiving side.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, handleInappIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

        Notification notification;

        // DEFAULT_ALL in the chain below applies the system's default sound, vibration and lights.
        notification = new NotificationCompat.Builder(context.getApplicationContext(), channelID)
                .setStyle(notificationObject.getNotificationStyle())
                .setContentTitle(notificationObject.getContentTitle())
                .setContentText(notificationObject.getContentText())
                .setSmallIcon(notificationObject.getSmallIcon())
                .setContentIntent(pendingIntent)
                .setDefaults(Notification.DEFAULT_ALL)
                .setColor(notificationObject.getColor())
                .setPriority(notificationObject.getPriority())
                .setAutoCancel(notificationObject.isAutoCancel())
                .build();

        // A random id keeps each notification and its tap's intent separate; a repeated id replaces
        // the earlier one.
        mNotificationManagerCompat.notify(notificationId, notification);
    }

}
