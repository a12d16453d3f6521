package com.melrilix.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.melrilix.glovius.R;

public class NotificationUtils {

    /**
     * Returns the channel ID on API 26 and above, and null below.
     */
    public static String createNotificationChannel(Context context, String NOTIFICATION_CHANNEL_ID) {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Every channel gets high importance, so its notifications may appear as heads-up.
            int importance = NotificationManager.IMPORTANCE_HIGH; //Set the importance level
            String channelName = context.getString(R.string.localnotificationchannelname);
            NotificationChannel mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, importance);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Recreating an existing ID does not duplicate it, and cannot raise its importance
            // later.
            notificationManager.createNotificationChannel(mChannel);
            return NOTIFICATION_CHANNEL_ID;
        } else {
            return null;
        }
    }
}
