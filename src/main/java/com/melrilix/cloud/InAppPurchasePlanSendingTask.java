/*
 * Sends a completed in-app purchase to the server in the background under a non-cancelable
 * progress dialog, then acts on the reply. A reply equal to the success string triggers the
 * purchase acknowledgement through InAppClientHolder. A reply containing "is already subscribed"
 * shows a toast and closes the activity. A null or empty reply shows a generic error.
 */
package com.melrilix.cloud;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.geometric.glovius.R;
import com.melrilix.utils.FileListClientHolder;
import com.melrilix.utils.InAppClientHolder;

public class InAppPurchasePlanSendingTask extends AsyncTask<String, Void, String>{
	Context mContext;
	private ProgressDialog dialog;
	String planName;
	/**
	 * context must be an Activity, because the already-subscribed path casts it in order to finish
	 * it.
	 */
	public InAppPurchasePlanSendingTask(Context context, String planName) {
		mContext = context;
		this.planName = planName;
	}
	
	@Override
	protected void onPreExecute() {
		dialog = new ProgressDialog(mContext);
	    dialog.setIndeterminate(true);
	    dialog.setMessage(FileListClientHolder.getClient().getActivity().getResources().getString(R.string.pleasewait));
	    dialog.setCancelable(false);

		dialog.show();	
	}
	
	@Override
	protected void onPostExecute(String result) {
		if(result!=null && !result.isEmpty())
		{
			if(result.equals(FileListClientHolder.getClient().getActivity().getResources().getString(R.string.success)))
			{
				dialog.dismiss();
				if(planName.equals(mContext.getString(R.string.gloviusannualinapp)))
					planName=mContext.getString(R.string.gloviusannual);
				if(planName.equals(mContext.getString(R.string.gloviusmonthlyinapp)))
					planName=mContext.getString(R.string.gloviusmonthly);
				InAppClientHolder.getClient().update("acknowledgepurchase", null);
			}
			
			if (result.contains("is already subscribed")) {
				// Turns the in-app product name into the plan name shown in the toast, e.g. the
				// annual in-app string becomes the annual string.
				if(planName.equals(mContext.getString(R.string.gloviusannualinapp)))
					planName=mContext.getString(R.string.gloviusannual);
				if(planName.equals(mContext.getString(R.string.gloviusmonthlyinapp)))
					planName=mContext.getString(R.string.gloviusmonthly);
					
				Toast.makeText(mContext, mContext.getString(R.string.alreadysubscribed)+planName, Toast.LENGTH_SHORT).show();
				((Activity)mContext).finish();
			}
		}
		else
			Toast.makeText(mContext, mContext.getString(R.string.somethingwentw),  Toast.LENGTH_SHORT).show();
		
		// Hidden here, which also covers replies that are neither success nor already-subscribed,
		// where no earlier branch touched the dialog.
		if (dialog != null && dialog.isShowing()) {
			dialog.hide();
		}
	}

	@Override
	protected String doInBackground(String... arg0) {
	
		InAppPurchasePlanSending send = new InAppPurchasePlanSending();
		// The arguments are username, user id, plan name and purchase token, in that order.
		String result = send.send(arg0[0], arg0[1], arg0[2], arg0[3], this);
		
		return result;
	}
	
	

}
