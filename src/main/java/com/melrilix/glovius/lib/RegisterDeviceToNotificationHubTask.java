/*
 * Registers the device with an Azure notification hub in the background. It tags the device with
 * the app's configured tags plus the user session given as the first parameter, then stores the
 * returned registration id in the GCM preferences.
 */
package com.melrilix.glovius.lib;

import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.geometric.glovius.R;
import com.melrilix.utils.FileListClientHolder;
import com.melrilix.utils.NotificationSettings;
import com.melrilix.utils.PlayStoreUtils;
import com.microsoft.windowsazure.messaging.NotificationHub;

public class RegisterDeviceToNotificationHubTask extends AsyncTask<String, Void, String> {
	String regID;

	@Override
	protected String doInBackground(String... params) {
		String usersession=null;
		if(params!=null){
			usersession=params[0];	
		}
		
		
		NotificationHub hub = new NotificationHub(NotificationSettings.HubName, NotificationSettings.HubListenConnectionString, FileListClientHolder.getClient().getActivity());
		String[] tags = FileListClientHolder.getClient().getActivity().getResources().getStringArray(R.array.notification_tags);
		// The extra last slot holds the session, so tags {a, b} become {a, b, session}; the slot
		// is null when no params were given.
		String[] alltags= new String[tags.length+1];
		for (int i=0;i<tags.length;i++){
			alltags[i]=tags[i];
		}	
		alltags[tags.length]=usersession;	
		String gcm = PlayStoreUtils.getTokenId(FileListClientHolder.getClient().getActivity().getApplicationContext());

		// A failed registration is printed and leaves regID null, so onPostExecute stores nothing.
		try {
			regID = null;
			regID = hub.register(gcm, alltags).getRegistrationId();

		} 
		catch (Exception e) {
			e.printStackTrace();
		}
		return regID;
	}

	@Override
	protected void onPostExecute(String registrationId) {
		if (regID != null) {
			SharedPreferences prefs = PlayStoreUtils.getGCMPreferences();
			SharedPreferences.Editor pmEditor = prefs.edit();
			pmEditor.putString("registrationID", regID);
			pmEditor.apply();
		}
	}
}
