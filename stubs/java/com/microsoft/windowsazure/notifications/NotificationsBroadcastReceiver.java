package com.microsoft.windowsazure.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the Azure notifications receiver (not served). A pushed message arrives as a
 * broadcast ("com.google.android.c2dm.intent.RECEIVE") whose extras are the message; they go to the
 * handler class set with NotificationsManager.handleNotifications. Nothing is done before that call.
 */
public class NotificationsBroadcastReceiver extends BroadcastReceiver {

    public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    @Override
    public void onReceive(Context context, Intent intent) {
        String handlerClass = context.getApplicationContext()
                .getSharedPreferences(NotificationsManager.PREFS, Context.MODE_PRIVATE).getString("handlerClass", null);
        if (handlerClass == null || !ACTION_RECEIVE.equals(intent.getAction())) {
            return;
        }
        Bundle message = intent.getExtras() != null ? intent.getExtras() : new Bundle();
        try {
            NotificationsHandler handler = (NotificationsHandler) Class.forName(handlerClass).getDeclaredConstructor().newInstance();
            handler.onReceive(context, message);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create notifications handler " + handlerClass, e);
        }
    }
}
