/*
 * Posts a username and password to the login endpoint and returns the raw response text, or an
 * empty string when the request throws; the host lookup before it has its result and failures
 * ignored.
 */
package com.melrilix.cloud;

import android.os.AsyncTask;

import java.net.InetAddress;

public class Login {
	

	public String login( String username,String password, AsyncTask task) {
		
		ApiKey apiKey = new ApiKey();
		
		try{
			
			InetAddress.getByName(apiKey.rootURL());
		}
		catch(Exception ex)
		{
		}
		
		RestStringClient client = new RestStringClient(apiKey.loginURL(), task);
		String result = "";

		client.AddParam("name", "androidapp");
		client.AddParam("key", "YOUR_API_KEY");

		client.AddParam("username", username);
		client.AddParam("password", password);

		try {

			client.Execute();

			result = client.getResponse();

		} catch (Exception ex) {
			result = "";
		}

		return result;

	}
}
