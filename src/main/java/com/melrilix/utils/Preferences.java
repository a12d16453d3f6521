/*
 * Wraps the private "MyPrefsFile" preferences of the current activity with string and boolean get,
 * set and delete helpers, where missing keys read as "" or false. Writes use apply, so they return
 * before reaching disk.
 */
package com.melrilix.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class Preferences {


	/**
	 * Uses the FileListClientHolder activity when that client exists, and the ViewerClientHolder
	 * one otherwise.
	 */
	private SharedPreferences getSharedPreferences() {

		Activity activity;

		if(FileListClientHolder.getClient() != null)
			activity = FileListClientHolder.getClient().getActivity();

		else
			activity =  ViewerClientHolder.getClient().getActivity();
		return activity
				.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
	}

	public void set(String key, String value) {
		SharedPreferences settings = getSharedPreferences();
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(key, value);
		editor.apply();

	}

	public String get(String key) {

		SharedPreferences settings = getSharedPreferences();
		return settings.getString(key, "");
	}
	public void delete(String key) {
		SharedPreferences settings = getSharedPreferences();
		SharedPreferences.Editor editor = settings.edit();
		editor.remove(key);
		editor.apply();
	}

	/**
	 * A file without FileVersion 2, including a new one, is emptied with commit. That finishes
	 * before the version marker is written with apply, so the marker survives the clear.
	 */
	public void upgradePrefences()
	{
		SharedPreferences settings = getSharedPreferences();

		int version = settings.getInt("FileVersion",0);

		if(version != 2) {
			settings.edit().clear().commit();
			settings.edit().putInt("FileVersion",2).apply();
		}
	}

    public void setBoolean(String key, boolean value) {
        SharedPreferences settings = getSharedPreferences();
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(key, value);
        editor.apply();

    }

    public boolean getBoolean(String key) {

        SharedPreferences settings = getSharedPreferences();
        return settings.getBoolean(key, false);
    }
}
