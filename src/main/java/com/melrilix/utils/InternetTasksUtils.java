package com.melrilix.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Patterns;

public class InternetTasksUtils {

	/**
	 * Asks the connectivity service through the file list client's activity when that client
	 * exists, otherwise through the viewer client's.
	 */
	public static boolean isNetworkAvailable() {
		Activity activity;
		if (FileListClientHolder.getClient() != null)
			activity = FileListClientHolder.getClient().getActivity();
		else
			activity = ViewerClientHolder.getClient().getActivity();
		ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		return networkInfo != null && networkInfo.isConnected();
	}

	/**
	 * True when the text, without surrounding spaces, is an email address.
	 */
	public static boolean validate(String email) {
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
	}
}
