/*
 * Fetches a user's account details from the cloud service with blocking HTTP calls that run on an
 * AsyncTask's background thread. Each method builds an ApiKey for the endpoint URL and the app
 * credentials, fills a RestStringClient with the same four parameters (app id, app key, user name,
 * user id), executes it and parses the JSON reply with org.json. GetAccountInfo also writes plan,
 * limit and size into UserCredentials and works out whether the storage limit is used up. The two
 * other methods only return one field and give an empty string on any error.
 */
package com.melrilix.cloud;

import android.os.AsyncTask;

import com.melrilix.utils.UserCredentials;

import java.net.InetAddress;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountInfo 
{
	/**
	 * Returns true only when the request, the stores and both number parses succeed. A
	 * JSONException is swallowed and leaves the later fields empty; Float.parseFloat("") then
	 * throws NumberFormatException, which the outer catch turns into false after the partial
	 * values were already stored.
	 */
	public Boolean GetAccountInfo(String name, String key, AsyncTask<?, ?, ?> context)
	{
		String limit = "", size = "", planName = "";
		ApiKey apikey = new ApiKey();
		
		try 
		{
			// Any exception from this lookup is ignored, so the request below is attempted
			// whatever the lookup does.
			InetAddress.getByName(apikey.rootURL());
		} catch (Exception ex) {}
		
		RestStringClient client = new RestStringClient(apikey.getAccountInfo(), context);
    	client.AddParam("name", apikey.apiId);
        client.AddParam("key", apikey.apiKey);
        client.AddParam("username", name);
        client.AddParam("userid", key);
        
        try
        {
	        UserCredentials uc = new UserCredentials();
	        client.Execute();
	        String result = client.getResponse();
	        
			try
			{
				JSONObject jsonObject = new JSONObject(result);
				JSONObject jsonPlan = jsonObject.getJSONObject("plan");
				planName = jsonPlan.getString("name");
				
				JSONObject jsonObjectLimit = new JSONObject(result);
				JSONObject jsonLimit = jsonObjectLimit.getJSONObject("limit");
				limit = jsonLimit.getString("accountLimit");
				
				JSONObject jsonObjectSize = new JSONObject(result);
				JSONObject jsonSize = jsonObjectSize.getJSONObject("size");
				size = jsonSize.getString("accountSize");
			}
			
			catch (JSONException e)
			{
			}
	        
			uc.storeUserPlan(planName);
			uc.storeAccountLimits(limit);
			uc.storeAccountSize(size);
			
			float limitfloat = Float.parseFloat(limit);
			float sizefloat = Float.parseFloat(size);
			
			// The limit counts as exhausted once the used size reaches or passes it: size 10 with
			// limit 10 stores "yes", and 9.5 with limit 10 stores "no".
			if(sizefloat >= limitfloat)
				uc.setIslimitExhausted("yes");
			else
				uc.setIslimitExhausted("no");

	        return true;
        }
        catch (Exception ex)
        {
        	return false;
        }
	}

	/**
	 * Returns the top-level "AccountLimit" string of the reply, or an empty string when the
	 * request fails or the field is absent.
	 */
	public String GetAccountLimits(String name, String key, AsyncTask<?, ?, ?> context) 
	{
		String limit = "";
		ApiKey apikey = new ApiKey();
		
		try 
		{
			InetAddress.getByName(apikey.rootURL());
		} catch (Exception ex) {}
		
		RestStringClient client = new RestStringClient(apikey.getAccountLimits(), context);
    	client.AddParam("name", apikey.apiId);
        client.AddParam("key", apikey.apiKey);
        client.AddParam("username", name);
        client.AddParam("userid", key);
        
		try 
		{
			client.Execute();
			String result = client.getResponse();
			
			try
			{
				JSONObject jsonObject = new JSONObject(result);
				limit = jsonObject.getString("AccountLimit");				
			}
			catch (JSONException e)
			{
		
			}
		}
		catch (Exception e)
		{

		}
		return limit;
	}
	
	/**
	 * Posts to the same account-limits path as GetAccountLimits and reads the top-level "Plan"
	 * field; any failure gives an empty string.
	 */
	public String GetUserPlan(String name, String key, AsyncTask<?, ?, ?> context) 
	{
		String plan = "";
		ApiKey apikey = new ApiKey();
		
		try 
		{
			InetAddress.getByName(apikey.rootURL());
		} catch (Exception ex) {}
		
		RestStringClient client = new RestStringClient(apikey.getAccountLimits(), context);
    	client.AddParam("name", apikey.apiId);
        client.AddParam("key", apikey.apiKey);
        client.AddParam("username", name);
        client.AddParam("userid", key);
        
		try 
		{
			client.Execute();
			String result = client.getResponse();
			
			try
			{
				JSONObject jsonObject = new JSONObject(result);
				plan = jsonObject.getString("Plan");				
			}
			catch (JSONException e)
			{
		
			}
		}
		catch (Exception e)
		{

		}
		return plan;
	}
}
