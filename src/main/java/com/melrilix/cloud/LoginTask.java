/*
 * Logs a user in on a background thread and handles the server reply on the UI thread. A
 * 36-character reply is stored as the user id. The calling activity is then closed, the
 * credentials go to the file list client, and token sending and notification registration start. A
 * reply equal to the sslexception string asks for an app update, and any other reply shows a login
 * failure. Cancelling the dialog cancels the task, so onPostExecute does not run.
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

import java.util.ArrayList;

public class LoginTask extends AsyncTask<String, Void, ArrayList<String>> {
	/**
	 * Slot 0 holds the server reply; the padding below only runs when that reply is null.
	 */
	public ArrayList<String> loginData = new ArrayList<String>();
	private Context mContext;
	String uploadFilePath;
	private ProgressDialog dialog;
	/**
	 * Read at construction, so the client must have an activity before the task is created.
	 */
	final Activity activity = FileListClientHolder.getClient().getActivity();
	String  email,password;
	
	public LoginTask(Context context) {
		mContext = context;
	}
	
	/**
	 * filePath, when given, is passed on as an upload request after a successful login.
	 */
	public LoginTask(Context context, String filePath) {
		mContext = context;
		uploadFilePath = filePath;
	}

	@Override
	protected ArrayList<String> doInBackground(String... params) {
		Login login = new Login();
		// Kept so onPostExecute can hand them to the client as stored credentials.
		email=params[0];
		password=params[1];
		loginData.add(login.login(params[0], params[1], this));
		if (loginData.get(0) == null) {
			loginData.add("");
			loginData.add("");
			loginData.add("");

		}

		return loginData;

	}
	
	@Override
	protected void onPreExecute() {		
		dialog=new ProgressDialog(mContext);
	    dialog.setIndeterminate(true);
	    dialog.setMessage(activity.getResources().getString(R.string.logginginplswait));
	    dialog.setCancelable(true);
	    final LoginTask loginTask=this;
	    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {			
			
			@Override
			public void onCancel(DialogInterface dialog) {
				loginTask.cancel(true);			
				
			}
		});
		dialog.show();	
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		
	}
	
	@Override
	protected void onPostExecute(ArrayList<String> result) {
		
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		
		// equals is called on the resource string, so a null reply falls through to the empty
		// check and reports a login failure.
		if(activity.getString(R.string.sslexception).equals(result.get(0))){
			Toast.makeText(activity, (activity.getResources().getString(R.string.updateapp)), Toast.LENGTH_SHORT).show();			
		}	
		else if (!TextUtils.isEmpty(result.get(0))) {
			// A 36-character response is the user id
			if(result.get(0).length()==36)
			{
				UserCredentials userCredentials=new UserCredentials();
				userCredentials.storeId(result.get(0));
				userCredentials.setMeasureUnit(FileListClientHolder.getClient().getActivity().getString(R.string.documentunit));
				new SendTokenTask().execute();
				((Activity)mContext).finish();
				ArrayList<String> creds = new ArrayList<String>();
				creds.add(email);
				creds.add(password);
				FileListClientHolder.getClient().updateUI("storecredentials", creds);
				if(uploadFilePath!=null)
					FileListClientHolder.getClient().updateUI("uploadlocalfile", uploadFilePath);
				
				EventTracker.SendCustomAction("App_Login");
				Toast.makeText(activity, (activity.getResources().getString(R.string.loginsuccessful)),
						Toast.LENGTH_SHORT).show();
				new RegisterDeviceToNotificationHubTask().execute(userCredentials.getEmail());

			}
			else
				Toast.makeText(activity, (activity.getResources().getString(R.string.loginfail)),
						Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(activity, (activity.getResources().getString(R.string.loginfail)),
					Toast.LENGTH_SHORT).show();
		}
	}
}
