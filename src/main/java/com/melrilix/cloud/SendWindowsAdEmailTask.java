package com.melrilix.cloud;

import android.app.Activity;
import android.os.AsyncTask;

/**
 * Asks the server to mail the Windows trial offer to params[0]; the banner screen stays open.
 */
public class SendWindowsAdEmailTask extends AsyncTask<String, Void, String>
{
	Activity activity;

	public SendWindowsAdEmailTask(Activity activity)
	{
		this.activity = activity;
	}

	@Override
	protected String doInBackground(String... params)
	{
		return new SendWindowsAdEmail().send(params[0], this);
	}
}
