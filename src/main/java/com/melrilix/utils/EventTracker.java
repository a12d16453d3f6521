package com.melrilix.utils;

import android.util.Log;

/**
 * Reports screens and user actions. The analytics service is not part of the app, so the
 * events are written to the log only.
 */
public class EventTracker {
	private static final String TAG = "EventTracker";

	public static void SendCustomAction(String action) {
		Log.i(TAG, "action: " + action);
	}

	public static void SendCustomFirebaseScreen(String screen) {
		Log.i(TAG, "screen: " + screen);
	}
}
