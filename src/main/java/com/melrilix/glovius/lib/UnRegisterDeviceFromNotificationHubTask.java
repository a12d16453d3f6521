/*
 * Logs the user out by first removing this device's push token from the Azure Notification Hub on
 * a background thread while a cancelable progress dialog is shown. Only when that succeeds does
 * onPostExecute clear local files, credentials and the stored token, then reset the file list
 * activity. A network failure leaves local data untouched and shows a toast.
 */
package com.melrilix.glovius.lib;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

import com.geometric.glovius.R;
import com.melrilix.utils.FileListClient;
import com.melrilix.utils.FileListClientHolder;
import com.melrilix.utils.LocalFolder;
import com.melrilix.utils.NotificationSettings;
import com.melrilix.utils.PlayStoreUtils;
import com.melrilix.utils.UserCredentials;
import com.microsoft.windowsazure.messaging.NotificationHub;

public class UnRegisterDeviceFromNotificationHubTask extends AsyncTask<Void, Void, Boolean> {
	
	/**
	 * This is read when the task is constructed, so a FileListClient activity must be current
	 * then; onPostExecute later casts it to FileListClient.
	 */
	final Activity activity = FileListClientHolder.getClient().getActivity();
	private ProgressDialog dialog;
	
	@Override
	protected void onPreExecute() {
		dialog = new ProgressDialog(activity);
		dialog.setIndeterminate(true);
		dialog.setMessage(FileListClientHolder.getClient().getActivity().getResources().getString(R.string.loggingoutplswait));
		dialog.setCancelable(true);
		
		// Cancelling the dialog cancels the task, so AsyncTask skips onPostExecute and no local
		// data is cleared.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				UnRegisterDeviceFromNotificationHubTask.this.cancel(true);				
			}
			
		});
		
		dialog.show();
	}
	
	@Override
	protected Boolean doInBackground(Void... params) {
		NotificationHub hub = new NotificationHub(NotificationSettings.HubName, NotificationSettings.HubListenConnectionString, FileListClientHolder.getClient().getActivity());
		String tokenId = PlayStoreUtils.getTokenId(FileListClientHolder.getClient().getActivity().getApplicationContext());
		try {
            // This drops every hub registration tied to the token, not just one.
            hub.unregisterAll(tokenId);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }	
	}
	
	@Override
	protected void onPostExecute(Boolean success) {
		dialog.dismiss();
		try {
	        if (success == true) {
	        	Toast.makeText(activity,activity.getResources().getString(R.string.logoutsuccessful), Toast.LENGTH_SHORT).show();
	        	new LocalFolder().clearData();
	    		new UserCredentials().logout();
	    		PlayStoreUtils.delete();
	    		((FileListClient)activity).resetData(activity.getResources().getString(R.string.logout));
	        } else {
	        	Toast.makeText(activity,activity.getResources().getString(R.string.networkerror), Toast.LENGTH_SHORT).show();
	        }
		} catch (Exception e) {
			Toast.makeText(activity,activity.getResources().getString(R.string.somethingwentwrong), Toast.LENGTH_SHORT).show();
			LocalFolder.clearInternalWebView();
    		new LocalFolder().clearData();
    		new UserCredentials().logout();
    		PlayStoreUtils.delete();
		}
	}
	
	@Override
	protected void onCancelled() {
		super.onCancelled();
	}
}
