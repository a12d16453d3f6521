package com.microsoft.windowsazure.notifications;

import android.content.Context;
import android.os.Bundle;

/**
 * Stand-in for the Azure notifications handler base class (not served): the app extends it to get
 * each pushed message (see NotificationsManager).
 */
public class NotificationsHandler {

    public void onReceive(Context context, Bundle bundle) {
    }
}
