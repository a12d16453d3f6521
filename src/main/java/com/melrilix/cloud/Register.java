/*
 * Sends an account-creation request with email, password, first and last name and country, and
 * returns the server's response text. A failed request returns an empty string, and the host
 * lookup before it has its result ignored.
 */
package com.melrilix.cloud;

import android.os.AsyncTask;

import java.net.InetAddress;

public class Register {
	

	public String register( String email,String password,String firstname,String lastname,String country, AsyncTask task) {
		
		ApiKey apiKey = new ApiKey();
		
		try{
			
			InetAddress.getByName(apiKey.rootURL());
		}
		catch(Exception ex)
		{
		}
		
		RestStringClient client = new RestStringClient(apiKey.createAccount(), task);
		String result = "";

		client.AddParam("name", "androidapp");
		client.AddParam("key", "YOUR_API_KEY");

		client.AddParam("email", email);
		client.AddParam("password", password);
		client.AddParam("firstname", firstname);
		client.AddParam("lastname", lastname);
		client.AddParam("country", country);
		
			

		try {

			client.Execute();

			result = client.getResponse();

		} catch (Exception ex) {
			result = "";
		}

		return result;

	}
}
