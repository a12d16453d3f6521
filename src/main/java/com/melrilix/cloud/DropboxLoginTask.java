/*
 * Runs a login call off the main thread with an email, access token and account id, showing a
 * cancelable spinner while it waits. doInBackground keeps the three inputs in fields so that
 * onPostExecute can store them once the server replies. On success it saves the credentials,
 * starts the token and registration tasks, and closes the calling activity. When a path was given,
 * it also asks the file list client to upload that local file. Any other result shows a failure or
 * update message.
 */
package com.melrilix.cloud;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.geometric.glovius.R;
import com.melrilix.glovius.lib.RegisterDeviceToNotificationHubTask;
import com.melrilix.utils.EventTracker;
import com.melrilix.utils.FileListClientHolder;
import com.melrilix.utils.UserCredentials;

public class DropboxLoginTask extends AsyncTask<String, Void, String> {
	private ProgressDialog dialog;
	private Context mContext;
	String email;
	/**
	 * This is read when the task object is built, so the file list client must already hold an
	 * activity. Its resources supply every message shown.
	 */
	final Activity activity = FileListClientHolder.getClient().getActivity();
	String accessToken, dbxId;
	String uploadFilePath;

	public DropboxLoginTask(Context mContext) {
		this.mContext = mContext;
	}
	/**
	 * Passing a path makes a successful login hand that file to the file list for upload.
	 */
	public DropboxLoginTask(Context mContext,String uploadFilePath) {
		this.mContext = mContext;
		this.uploadFilePath = uploadFilePath;
	}

	/**
	 * params must hold at least three values in this order: email, access token, account id. With
	 * fewer, the background step throws.
	 */
	protected String doInBackground(String... params) {
		email = params[0];
		accessToken = params[1];
		dbxId = params[2];
		return new DropboxLogin().login(email, accessToken, dbxId, this);
	}

	@Override
	protected void onPreExecute() {
		dialog = new ProgressDialog(mContext);
		dialog.setIndeterminate(true);
		dialog.setMessage(activity.getResources().getString(R.string.logginginplswait));
		dialog.setCancelable(true);
		// The task is captured here because inside the anonymous listener "this" refers to the
		// listener, not the task.
		final DropboxLoginTask loginTask = this;
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				loginTask.cancel(true);
			}
		});
		dialog.show();
	}

	@Override
	protected void onPostExecute(String returnedValue) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		
		// This is checked first so that the special SSL result string gets its own message instead
		// of the generic failure.
		if (activity.getString(R.string.sslexception).equals(returnedValue)) {
			Toast.makeText(activity, activity.getResources().getString(R.string.updateapp), Toast.LENGTH_SHORT).show();
		}
		else if (!TextUtils.isEmpty(returnedValue)) {
			// Only a result of exactly 36 characters counts as a user id. Any other non-empty text
			// is treated as a failed login.
			if (returnedValue.length() == 36) {
				UserCredentials credentials = new UserCredentials();
				credentials.storeId(returnedValue);
				credentials.storeEmail(email);
				credentials.setMeasureUnit(FileListClientHolder.getClient().getActivity().getString(R.string.documentunit));
				credentials.setDbxAccesstoken(accessToken);
				credentials.setDbxUserId(dbxId);
				new SendTokenTask().execute(new String[] {});
				((Activity) mContext).finish();
				FileListClientHolder.getClient().checkForPermission();
				if(uploadFilePath!=null)
				{
					FileListClientHolder.getClient().updateUI("uploadlocalfile", uploadFilePath);
				}
				EventTracker.SendCustomAction("App_DropboxSignIn");
				Toast.makeText(activity, activity.getResources().getString(R.string.loginsuccessful), Toast.LENGTH_SHORT).show();
				
				//Register device to notification hub
				new RegisterDeviceToNotificationHubTask().execute(new String[]{credentials.getEmail()});
				
			} else 
				Toast.makeText(activity, activity.getResources().getString(R.string.loginfail), Toast.LENGTH_SHORT).show();
		}
		else
			Toast.makeText(activity, activity.getResources().getString(R.string.loginfail), Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}
}
