package com.melrilix.glovius;

import android.content.Context;
import android.os.Bundle;

import com.microsoft.windowsazure.notifications.NotificationsHandler;

/**
 * Receives the hub's pushed messages and shows each as a notification.
 */
public class AzureHubNotificationReceiver extends NotificationsHandler {

    @Override
    public void onReceive(Context context, Bundle bundle) {
        new DownloadImageForNotificationTask(context, bundle).execute();
    }
}
