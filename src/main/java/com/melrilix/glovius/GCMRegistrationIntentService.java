/*
 * Fetches a push token for the configured sender ID on the service's worker thread. When the token
 * differs from the stored one, it saves the token with the app version, removes hub registrations
 * made under the old token and starts registration again for the current user's email. A failed
 * fetch is printed and nothing is stored.
 */
package com.melrilix.glovius;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;

import com.melrilix.glovius.lib.RegisterDeviceToNotificationHubTask;
import com.melrilix.utils.FileListClientHolder;
import com.melrilix.utils.NotificationSettings;
import com.melrilix.utils.PlayStoreUtils;
import com.melrilix.utils.UserCredentials;
import com.google.android.gms.iid.InstanceID;
import com.microsoft.windowsazure.messaging.NotificationHub;

import java.io.IOException;

public class GCMRegistrationIntentService extends IntentService {

    private static final String TAG = "GCMRegistrationIntentService";

    public GCMRegistrationIntentService() {
        super("GCMRegistrationIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        InstanceID instanceID = InstanceID.getInstance(this);
        String token = null;
        try {
            // getToken blocks on network work; IntentService runs onHandleIntent off the main
            // thread, which allows this.
            token = instanceID.getToken(NotificationSettings.SenderId, "GCM");

            StoreRegId(token);
        } catch (IOException e) {
            e.printStackTrace();
        }


    }

    private void StoreRegId(String regId) {
        // The stored token and the hub are reached through the file list screen; without it, the
        // screen starts this service again when it is created.
        if (FileListClientHolder.getClient() == null) return;
        // The registration ID is saved to shared preferences.
        final SharedPreferences prefs = PlayStoreUtils.getGCMPreferences();
        // The app version is stored with the token so later checks can tell whether the token was
        // saved under an older build.
        int appVersion = PlayStoreUtils.getAppVersion(getApplicationContext());
        SharedPreferences.Editor editor = prefs.edit();

        String tokenId = PlayStoreUtils.getTokenId(FileListClientHolder.getClient().getActivity());
        // An unchanged token means nothing is written and no hub call is made.
        if(!regId.equals(tokenId)){

            editor.putString("token_id", regId);
            editor.putInt("appVersion", appVersion);
            // commit writes synchronously, so the new token is persisted before the hub calls
            // start.
            editor.commit();

            NotificationHub hub = new NotificationHub(NotificationSettings.HubName,
                    NotificationSettings.HubListenConnectionString, FileListClientHolder.getClient().getActivity());

            try {
                // Clears registrations tied to the previous token. A failure is only printed, so
                // the new registration below still runs.
                hub.unregisterAll(tokenId);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            new RegisterDeviceToNotificationHubTask().execute(new UserCredentials().getEmail());
        }

    }
}
