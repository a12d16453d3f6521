/*
 * Static helpers for the WRITE_EXTERNAL_STORAGE runtime permission. checkForPermission reads the
 * current grant state, askForPermission shows the system request under code 20, and
 * handleRequestPermissionResult interprets the callback. That last method stores the outcome in
 * the process-wide permissionGranted flag.
 */
package com.melrilix.glovius;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class RunTimePermission {
	
	private static final int REQUEST_PERMISSIONS = 20;
	private static String[] requestedPermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
	public static boolean permissionGranted = false;
	public static Bundle extras = null;
	
	public static boolean checkForPermission(Activity context) {
		int request = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if(request != PackageManager.PERMISSION_GRANTED) {
			return false;
		} else {
			return true;
		}
	}
	
	public static void askForPermission(Activity context) {
		if(ActivityCompat.shouldShowRequestPermissionRationale(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			ActivityCompat.requestPermissions(context, requestedPermissions, REQUEST_PERMISSIONS);
		} else {
			ActivityCompat.requestPermissions(context, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSIONS);
		}
	}
	
	/**
	 * requestCode and permissions are not read. An empty grantResults array yields false, and {0,
	 * -1} sums to -1, which also yields false.
	 */
	public static boolean handleRequestPermissionResult(int requestCode, String permissions[], int[] grantResults) {
		// Denied results are negative, so the sum is zero only when every permission was granted
		int res = 0;
		for(int r : grantResults )
			res += r;
		if(grantResults.length > 0 && res == PackageManager.PERMISSION_GRANTED ) {
				permissionGranted = true;
				return true;
		} else {
				permissionGranted = false;
				return false;
		}
		
	}
}
