package com.melrilix.utils;

import android.os.SystemClock;

public class ListUtils {
	private static final long MIN_CLICK_INTERVAL = 1000;
	private static long lastClickTime = -MIN_CLICK_INTERVAL;

	/**
	 * True when the previous click came less than a second ago; that click's time is kept, so
	 * the next click is measured from the last one acted on.
	 */
	public static boolean isFastClick() {
		long now = SystemClock.elapsedRealtime();
		if (now - lastClickTime < MIN_CLICK_INTERVAL) {
			return true;
		}
		lastClickTime = now;
		return false;
	}
}
