/*
 * Cancels a plan in the background; the three arguments are username, user id and plan name, in
 * that order.
 */
package com.melrilix.cloud;

import android.os.AsyncTask;

import com.melrilix.utils.FileListClientHolder;

public class InAppPlanCancelTask extends AsyncTask<String, Void, String>
{
	@Override
	protected String doInBackground(String... arg0) {
		
		InAppPlanCancel cancel = new InAppPlanCancel();
		String result = cancel.cancel(arg0[0], arg0[1], arg0[2], this);
		
		return result;
	}
	
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// The flag is set whatever the result, including an empty failure response.
		FileListClientHolder.getClient().getCredentials().setIsCancelRequestSend(true);
	}
}
