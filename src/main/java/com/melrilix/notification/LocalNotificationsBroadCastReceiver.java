/*
 * Runs when a scheduled alarm fires and decides whether to post that day's notification. The code
 * extra picks both the NotificationObject, by index into a freshly built
 * LocalNotificationsDatabase, and the condition re-checked now: a saved feature flag, or whether a
 * user id is stored; when it holds, LocalNotificationCreator posts it with the type key that
 * LocalNotificationHandler later maps back.
 */
package com.melrilix.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.melrilix.utils.EventTracker;

import java.util.ArrayList;

public class LocalNotificationsBroadCastReceiver extends BroadcastReceiver {

    int code;

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra reads as 0, the sample-file code.
        code = intent.getIntExtra("code", 0);

        LocalNotificationsDatabase notificationDB = new LocalNotificationsDatabase(context);
        // The list has ten objects indexed by code, so codes 0 to 9 each have an entry.
        ArrayList<NotificationObject> messagesForNotifications = notificationDB.notificationObjects;

        final SharedPreferences localNotificationprefs = context.getSharedPreferences(
                "LocalNotificationsPrefFile", Context.MODE_PRIVATE);

        SharedPreferences prefs = context.getSharedPreferences(
                "MyPrefsFile", Context.MODE_PRIVATE);
        // An empty stored userId counts as logged out; it is read from a different file than the
        // notification flags.
        String userid = prefs.getString("userId", "");


        // Sent on every broadcast received, before any check, whether or not a notification is
        // posted.
        EventTracker.SendCustomAction("local_notification_tapped");
        switch (code) {
            case 0:
                // Re-checked at fire time, so a feature used after scheduling, with its flag saved
                // false, suppresses the notification.
                if (localNotificationprefs.getBoolean("sample_file_opened", true)) {
                    LocalNotificationCreator notificationCreator = new LocalNotificationCreator(context);
                    notificationCreator.generateNotification(messagesForNotifications.get(code), "localnotification_samplefile");
                }

                break;
            case 1:
                if (localNotificationprefs.getBoolean("sample_file_section", true)) {
                    LocalNotificationCreator notificationCreator = new LocalNotificationCreator(context);
                    notificationCreator.generateNotification(messagesForNotifications.get(code), "localnotification_section");
                }
                break;

            case 2:
                if (localNotificationprefs.getBoolean("sample_file_measurement", true)) {
                    LocalNotificationCreator notificationCreator = new LocalNotificationCreator(context);
                    notificationCreator.generateNotification(messagesForNotifications.get(code), "localnotification_measure");
                }
                break;

            case 3:
                if (localNotificationprefs.getBoolean("sample_file_analyze", true)) {
                    LocalNotificationCreator notificationCreator = new LocalNotificationCreator(context);
                    notificationCreator.generateNotification(messagesForNotifications.get(code), "localnotification_analyze");
                }
                break;

            case 4:
                // The login prompt needs no stored user id; the subscription prompts below need
                // one.
                if (userid.isEmpty()) {
                    LocalNotificationCreator notificationCreator = new LocalNotificationCreator(context);
                    notificationCreator.generateNotification(messagesForNotifications.get(code), "localnotification_login");
                }
                break;

            case 5:
                if (localNotificationprefs.getBoolean("my_first_time_upload", true)) {
                    LocalNotificationCreator notificationCreator = new LocalNotificationCreator(context);
                    notificationCreator.generateNotification(messagesForNotifications.get(code), "localnotification_upload");
                }
                break;

            case 6:
            case 7:
            case 8:
            case 9:
                // Codes 6 to 9 each use their own object but the same key, so a tap leads to the
                // same screen.
                if (!userid.isEmpty()) {
                    LocalNotificationCreator notificationCreator = new LocalNotificationCreator(context);
                    notificationCreator.generateNotification(messagesForNotifications.get(code), "localnotification_subscribe");
                }
                break;

        }

    }

}
