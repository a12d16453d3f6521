/*
 * Asks the server, in the background, to reset notifications for this device. The device is
 * identified by the stored email, Build.MODEL and a type of tablet or mobile. The task returns the
 * response text, or an empty string if the request throws.
 */
package com.melrilix.cloud;

import android.os.AsyncTask;
import android.os.Build;

import com.melrilix.utils.UserCredentials;

import java.net.InetAddress;

public class ResetDeviceNotifcation extends AsyncTask<String, Void, String> {

	@Override
	protected String doInBackground(String... params) {
		
		ApiKey apiKey = new ApiKey();

		try {

			InetAddress.getByName(apiKey.rootURL());
		} catch (Exception ex) {
		}
		UserCredentials credentials = new UserCredentials();

		String deviceName = Build.MODEL;

		String deviceType;

		// Only the exact string "true" selects tablet; any other value gives mobile.
		if (credentials.getIsCurrentDeviceTab().equals("true")) {
			deviceType = "tablet";

		} else {
			deviceType = "mobile";
		}

		RestStringClient client = new RestStringClient(apiKey.resetDeviceNotifications(), this);
		String result = "";

		client.AddParam("name", "androidapp");
		client.AddParam("key", "YOUR_API_KEY");
		
		
		client.AddParam("username", credentials.getEmail());
		client.AddParam("devicename", deviceName);
		client.AddParam("devicetype", deviceType);

		try {

			client.Execute();

			result = client.getResponse();

		} catch (Exception ex) {
			result = "";
		}

		return result;

		
	}

}
