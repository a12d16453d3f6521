/*
 * Registers a new account in the background and handles the reply on the UI thread. A 36-character
 * reply is stored as the user id along with the email. The calling activity is then closed, the
 * file list client checks permissions and optionally uploads a file, and token sending and
 * notification registration start. Other non-empty replies are treated as error codes, and the
 * sslexception string asks for an app update.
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

public class RegisterTask extends AsyncTask<String, Void, ArrayList<String>> {
	public ArrayList<String> loginData = new ArrayList<String>();
	private Context mContext;
	String uploadFilePath;
	private ProgressDialog dialog;
	final Activity activity = FileListClientHolder.getClient().getActivity();
	
	String  email;
	
	/**
	 * context must be an Activity, since a successful registration casts and finishes it; filePath
	 * may be null.
	 */
	public RegisterTask(Context context, String filePath) {
		mContext = context;
		uploadFilePath = filePath;
	}

	@Override
	protected ArrayList<String> doInBackground(String... params) {
		Register register = new Register();
		email=params[0];
		// The params are email, password, first name, last name and country, in that order.
		loginData.add(register.register(params[0], params[1], params[2], params[3],params[4] ,this));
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
	    // Cancelling the dialog cancels the task, so onPostExecute is skipped and nothing is
	    // stored.
	    dialog.setCancelable(true);
	    final RegisterTask registerTask=this;
	    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {			
			
			@Override
			public void onCancel(DialogInterface dialog) {
				registerTask.cancel(true);			
				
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
		
		if (dialog != null) {
			dialog.dismiss();
		}
		
		if(activity.getString(R.string.sslexception).equals(result.get(0))){
			Toast.makeText(activity, (activity.getResources().getString(R.string.updateapp)), Toast.LENGTH_SHORT).show();			
		}	
		else if (!TextUtils.isEmpty(result.get(0))) {
			// A 36-character response is the new user id; anything else is an error code
			if(result.get(0).length()==36)
			{
				UserCredentials userCredentials=new UserCredentials();
				userCredentials.storeId(result.get(0));
				// The email comes from params, whereas login hands its credentials to the client
				// instead.
				userCredentials.storeEmail(email);
				userCredentials.setMeasureUnit(FileListClientHolder.getClient().getActivity().getString(R.string.documentunit));
				new SendTokenTask().execute();
				((Activity)mContext).finish();
				FileListClientHolder.getClient().checkForPermission();
				if(uploadFilePath!=null)
					FileListClientHolder.getClient().updateUI("uploadlocalfile",uploadFilePath);
				EventTracker.SendCustomAction("App_Register");
				Toast.makeText(activity, (activity.getResources().getString(R.string.registersuccessful)),
						Toast.LENGTH_SHORT).show();
				new RegisterDeviceToNotificationHubTask().execute(userCredentials.getEmail());
			}
			else			
			{
				String error=result.get(0);
				
				// Only two codes give feedback: 0x001 shows the already-a-member message and 0x006
				// the failure message; any other code shows nothing.
				switch (error) {
				case "0x001":
					Toast.makeText(activity, (activity.getResources().getString(R.string.alreadyamemberpleaselogin)),
							Toast.LENGTH_SHORT).show();
					break;
				case "0x006":
					Toast.makeText(activity, (activity.getResources().getString(R.string.registerfail)),
							Toast.LENGTH_SHORT).show();
					break;
			}		
			}		
		} else {
			// An empty reply, including the empty string returned when the request throws, reports
			// registration failure.
			Toast.makeText(activity, (activity.getResources().getString(R.string.registerfail)),
					Toast.LENGTH_SHORT).show();
		}
	}
}
