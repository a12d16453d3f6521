/*
 * Keeps the signed-in user's account details, flags and Dropbox connection data as preferences,
 * one key per value. Each accessor creates a new Preferences object and reads or writes one key,
 * so an instance holds nothing beyond its constant key names. A stored user id marks the session
 * as logged in. logout clears the account keys but keeps the email under a cached key, along with
 * the user name and the Dropbox token and id, which only clearDropboxData removes.
 */
package com.melrilix.utils;

import android.text.TextUtils;

import com.melrilix.glovius.lib.GloviusAppSetting;

public class UserCredentials {

	/**
	 * Preference key names. Most match their field names, but userstatus is stored under "status"
	 * and userName under "username".
	 */
	private final String userId = "userId";
	private final String userEmail = "userEmail";
	private final String userAccountSize = "userAccountSize";
	private final String userAccountLimits = "userAccountLimits";
	private final String userPlan = "userPlan";
	private final String remainingDays = "remainingDays";
	private final String currentLoginSource = "currentLoginSource";
	private final String cachedUserEmail = "cachedUserEmail";
	private final String islimitExhausted = "islimitExhausted";
	private final String isCurrentDeviceTab = "isCurrentDeviceTab";
	private final String isConnectedToDropbox = "isConnectedToDropbox";
	private final String userstatus = "status";
	private final String userName = "username";
	private final String measureUnit = "measureUnit";
	private final String savedTimeinMillis = "savedTimeinMillis";
	private final String dbxAccessToken = "dbxAccessToken";
	private final String dbxUserId = "dbxUserId";
	private final String isCancelRequestSend = "isCancelRequestSend";


	public UserCredentials() {
	}

	/**
	 * Logged in means the stored user id is non-empty; TextUtils.isEmpty counts both null and ""
	 * as empty.
	 */
	public boolean isLoggedIn() {
		Preferences sp = new Preferences();
		return !TextUtils.isEmpty(sp.get(userId));
	}

	public boolean isConnectedToDropbox() {
		Preferences sp = new Preferences();
		return sp.getBoolean(isConnectedToDropbox);
	}

	/**
	 * The email is copied to the cached key first because the userEmail key is deleted just after.
	 * The user name, cached email, Dropbox token and Dropbox user id are left in place. The method
	 * ends with GloviusAppSetting's deleteFilesData.
	 */
	public void logout() {
		cacheEmail(getEmail());
		Preferences prefs = new Preferences();
		prefs.delete(userId);
		prefs.delete(userEmail);
		prefs.delete(userAccountSize);
		prefs.delete(userAccountLimits);
		prefs.delete(userPlan);
		prefs.delete(userstatus);
		prefs.delete(currentLoginSource);
		prefs.delete(islimitExhausted);
		prefs.delete(isCurrentDeviceTab);
		prefs.delete(isConnectedToDropbox);
		prefs.delete(remainingDays);
		prefs.delete(measureUnit);
		prefs.delete(savedTimeinMillis);
        prefs.delete(isCancelRequestSend);

		new GloviusAppSetting().deleteFilesData();

	}

	/**
	 * Removes only the token and user id; the isConnectedToDropbox flag is kept apart and changes
	 * through setIsConnectedToDropbox or logout.
	 */
	public void clearDropboxData() {
		Preferences prefs = new Preferences();
		prefs.delete(dbxAccessToken);
		prefs.delete(dbxUserId);
	}

	public void setDbxAccesstoken(String token) {
		Preferences prefs = new Preferences();
		prefs.set(dbxAccessToken, token);

	}

	public String getDbxAccessToken() {

		Preferences prefs = new Preferences();
		return prefs.get(dbxAccessToken);

	}

	/**
	 * Stored as a boolean preference, and deleted by logout.
	 */
	public void setIsCancelRequestSend(boolean isCancelled) {
		Preferences prefs = new Preferences();
		prefs.setBoolean(isCancelRequestSend, isCancelled);
	}

	public boolean isCancelRequestSend() {
		Preferences preferences = new Preferences();
		return preferences.getBoolean(isCancelRequestSend);
	}
	public void setDbxUserId(String id) {
		Preferences prefs = new Preferences();
		prefs.set(dbxUserId, id);
	}

	public String getDbxUserId() {
		Preferences prefs = new Preferences();
		return prefs.get(dbxUserId);
	}

	public void storeEmail(String email) {
		Preferences sp = new Preferences();
		sp.set(userEmail, email);
	}

	public void setStatus(String status) {
		Preferences prefs = new Preferences();
		prefs.set(userstatus, status);
	}

	public void setIsConnectedToDropbox(Boolean isDropboxConnected) {
		Preferences sp = new Preferences();
		sp.setBoolean(isConnectedToDropbox, isDropboxConnected);

	}

	public void setMeasureUnit(String unit) {

		Preferences sp = new Preferences();
		sp.set(measureUnit, unit);
	}

	/**
	 * The time is stored and returned as a string, and nothing here parses it.
	 */
	public void setTimeinMillis(String time) {
		Preferences sp = new Preferences();
		sp.set(savedTimeinMillis, time);
	}

	public String getSavedTimeinMillis() {
		Preferences sp = new Preferences();
		return sp.get(savedTimeinMillis);
	}

	public void storeRemainingDays(String days) {
		Preferences sp = new Preferences();
		sp.set(remainingDays, days);
	}

	public String getRemainingDays() {
		Preferences sp = new Preferences();
		return sp.get(remainingDays);
	}

	public void storeId(String id) {
		Preferences sp = new Preferences();
		sp.set(userId, id);
	}

	/**
	 * Stored as a string, as is the tablet flag, unlike the boolean Dropbox and cancel-request
	 * flags.
	 */
	public void setIslimitExhausted(String islimitexhausted) {
		Preferences sp = new Preferences();
		sp.set(islimitExhausted, islimitexhausted);
	}


	public void storeAccountSize(String accountSize) {
		Preferences sp = new Preferences();
		sp.set(userAccountSize, accountSize);
	}

	public void storeAccountLimits(String limits) {
		Preferences sp = new Preferences();
		sp.set(userAccountLimits, limits);
	}

	public void storeUserPlan(String plan) {
		Preferences sp = new Preferences();
		sp.set(userPlan, plan);
	}

	public String getEmail() {
		Preferences sp = new Preferences();
		return sp.get(userEmail);
	}
	public String getStatus() {
		Preferences sp = new Preferences();
		return sp.get(userstatus);
	}

	public String getId() {
		Preferences sp = new Preferences();
		return sp.get(userId);
	}

	public void setIsCurrentDeviceTab(String isTab) {
		Preferences sp = new Preferences();
		sp.set(isCurrentDeviceTab, isTab);
	}

	public String getIsCurrentDeviceTab() {
		Preferences sp = new Preferences();
		return sp.get(isCurrentDeviceTab);
	}

	public String getCurrentLoginSource() {
		Preferences sp = new Preferences();
		return sp.get(currentLoginSource);

	}

	public String getUserPlan() {
		Preferences sp = new Preferences();
		return sp.get(userPlan);
	}

	/**
	 * Only logout writes this key, using the userEmail value read just before that key is deleted.
	 */
	private void cacheEmail(String emailId) {
		Preferences sp = new Preferences();
		sp.set(cachedUserEmail, emailId);
	}

	/**
	 * Returns the email saved by the most recent logout; no method here deletes the cached key, so
	 * it outlasts logout.
	 */
	public String getCachedEmail() {
		Preferences sp = new Preferences();
		return sp.get(cachedUserEmail);
	}

	public void storeUserName(String username) {
		Preferences sp = new Preferences();
		sp.set(userName, username);
	}

	public String getUserName() {
		Preferences preferences = new Preferences();
		return preferences.get(userName);
	}

	public String getMeasureUnit() {

		Preferences preferences = new Preferences();
		return preferences.get(measureUnit);
	}
}
