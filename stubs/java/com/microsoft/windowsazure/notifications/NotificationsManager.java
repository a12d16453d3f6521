package com.microsoft.windowsazure.notifications;

import android.content.Context;

/**
 * Stand-in for the Azure notifications manager (not served): handleNotifications keeps the sender id
 * and the app's handler class in the SharedPreferences file "notifications_manager";
 * NotificationsBroadcastReceiver hands each pushed message to a new instance of that class.
 */
public final class NotificationsManager {

    static final String PREFS = "notifications_manager";

    private NotificationsManager() {
    }

    public static void handleNotifications(Context context, String senderId, Class<? extends NotificationsHandler> handlerClass) {
        context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString("senderId", senderId)
                .putString("handlerClass", handlerClass.getName())
                .commit();
    }
}
