/*
 * Handles instance ID token refresh callbacks by starting GCMRegistrationIntentService with an
 * intent that carries no extras.
 */
package com.melrilix.glovius;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

public class NotificationTokenRefreshService extends InstanceIDListenerService {

    private static final String TAG = "NotificationTokenRefreshService";

    @Override
    public void onTokenRefresh() {
        Intent intent = new Intent(this, GCMRegistrationIntentService.class);
        startService(intent);
    }

}
