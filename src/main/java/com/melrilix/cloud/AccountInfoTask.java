/*
 * Runs AccountInfo.GetAccountInfo off the main thread with args[0] as the user name and args[1] as
 * the user id; onPostExecute takes no action on either result.
 */
package com.melrilix.cloud;

import android.os.AsyncTask;

public class AccountInfoTask extends AsyncTask<String, Void, Boolean>
{
	@Override
	protected Boolean doInBackground(String... args) 
	{	
		String name = args[0];
		String key = args[1];
		AccountInfo account = new AccountInfo();
		Boolean res = account.GetAccountInfo(name,key, this);
		return res;
	}
	
	@Override
	protected void onCancelled() 
	{		
		super.onCancelled();
	}
	
	@Override
	protected void onPostExecute(Boolean result)
	{
		if(result)
		{
		}
		
		else
		{
		}
	}
}
