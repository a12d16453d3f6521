/*
 * Reads push-registration values kept in a private preferences file and checks that Google Play
 * services is available. A stored token or registration id is returned only while the stored app
 * version equals the current version code, so a version change makes both read as empty until new
 * values are stored. The preferences come from the FileListClientHolder activity, not from the
 * context passed in.
 */
package com.melrilix.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public class PlayStoreUtils {

	public static final String PROPERTY_REG_ID = "registrationID";
	public static final String PROPERTY_TOKEN_ID = "token_id";
	private static final String PROPERTY_APP_VERSION = "appVersion";
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	private static final String PLAYSERVICE_TAG = "playservicetag";
	static final String PREFS_NAME = "PlayStorePrefsFile";


    public static String getTokenId(Context context) {
        SharedPreferences prefs = getGCMPreferences();
        String token_id = prefs.getString(PROPERTY_TOKEN_ID, "");
        if (token_id.isEmpty()) {
            return "";
        }
        // When no version is stored, the comparison is made against Integer.MIN_VALUE.
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION,
                Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) {
            return "";
        }
        return token_id;

    }
	public static String getRegistrationId(Context context) {
		SharedPreferences prefs = getGCMPreferences();
		String registrationId = prefs.getString(PROPERTY_REG_ID, "");
		if (registrationId.isEmpty()) {
			return "";
		}
		int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION,
				Integer.MIN_VALUE);
		int currentVersion = getAppVersion(context);
		if (registeredVersion != currentVersion) {
			return "";
		}
		return registrationId;

	}

	public static SharedPreferences getGCMPreferences() {
		return FileListClientHolder.getClient().getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Returns the installed versionCode; a NameNotFoundException is rethrown as an unchecked
	 * exception.
	 */
	public static int getAppVersion(Context context) {

		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	
	/**
	 * Removes only the registration id; the token and stored version stay.
	 */
	public static void delete()
	{
		SharedPreferences.Editor editor = getGCMPreferences().edit();
		editor.remove(PROPERTY_REG_ID);
		editor.apply();
	}

	/**
	 * Returns true only when the services report SUCCESS. A resolvable error shows the library's
	 * dialog with request code PLAY_SERVICES_RESOLUTION_REQUEST, and any other error logs a
	 * message and finishes the activity. Both failure paths return false.
	 */
	public static boolean checkPlayServices(Activity activity) {
		GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
		int result = googleAPI.isGooglePlayServicesAvailable(activity);
		if (result != ConnectionResult.SUCCESS) {
			if (googleAPI.isUserResolvableError(result)) {
				googleAPI.getErrorDialog(activity, result,
						PLAY_SERVICES_RESOLUTION_REQUEST).show();
			} else {
				Log.i(PLAYSERVICE_TAG,
						"This device is not supported by Google Play Services.");
				activity.finish();
			}
			return false;
		}
		return true;
	}

}
