/*
 * Runs the same account queries as AccountInfo, but GetAccountInfo returns the raw JSON reply
 * instead of a flag and stores more of it in UserCredentials: user name, plan name, remaining
 * days, plan status, limit, size and a linked-storage flag. AsyncAccountInfoTask hands that reply
 * to its onPostExecute, which branches on the status stored here, so the stores have to happen
 * before the method returns. A null or malformed reply still stores plan, limit and size, empty or
 * partly parsed, before returning.
 */
package com.melrilix.cloud;

import android.os.AsyncTask;

import com.melrilix.utils.UserCredentials;

import java.net.InetAddress;

import org.json.JSONException;
import org.json.JSONObject;

public class AsyncAccountInfo 
{
	/**
	 * Returns the reply string on every path, or null when the request threw before a reply was
	 * read; a parse failure also returns the reply, so the return value alone does not show
	 * whether parsing succeeded.
	 */
	public String GetAccountInfo(String name, String key, AsyncTask<?, ?, ?> context)
	{
		String limit = "", size = "", planName = "", remainingdays = "", name_json = "", status = "";
		ApiKey apikey = new ApiKey();
		
		try 
		{
			InetAddress.getByName(apikey.rootURL());
		} catch (Exception ex) {}
		
		RestStringClient client = new RestStringClient(apikey.getAccountInfo(), context);
    	client.AddParam("name", apikey.apiId);
        client.AddParam("key", apikey.apiKey);
        client.AddParam("username", name);
        client.AddParam("userid", key);
        
        String result = null;
        try
        {
	        UserCredentials uc = new UserCredentials();
	        client.Execute();
	        result = client.getResponse();
	        // With no reply every field is still empty, so empty plan, limit and size values are
	        // stored before the null is returned.
	        if(result==null){
				uc.storeUserPlan(planName);
				uc.storeAccountLimits(limit);
				uc.storeAccountSize(size);
	        	return result;
	        }
	        
			try
			{
				// The top-level "name" is read first, so a reply without it fails before any plan
				// field is parsed, and the catch stores all three values as empty strings.
				name_json = new JSONObject(result).getString("name");
				JSONObject jsonObject = new JSONObject(result);
				JSONObject jsonPlan = jsonObject.getJSONObject("plan");
				planName = jsonPlan.getString("name");
				remainingdays = jsonPlan.getString("remainingDays");
				status = jsonPlan.getString("status");
				
				JSONObject jsonObjectLimit = new JSONObject(result);
				JSONObject jsonLimit = jsonObjectLimit.getJSONObject("limit");
				limit = jsonLimit.getString("accountLimit");
				
				JSONObject jsonObjectSize = new JSONObject(result);
				JSONObject jsonSize = jsonObjectSize.getJSONObject("size");
				size = jsonSize.getString("accountSize");
				
				JSONObject jsonObject_info = new JSONObject(result);
				JSONObject jsonInfo = jsonObject_info.getJSONObject("info");
				// getBoolean throws when "info" or its flag is missing, which reaches the catch
				// after plan, limit and size were already parsed, so those parsed values are the
				// ones stored there.
				Boolean is_dropboxlinked = jsonInfo.getBoolean("isDropboxLinked");
				uc.setIsConnectedToDropbox(is_dropboxlinked);
				
			}
			
			catch (JSONException e)
			{
				// Keep whatever was parsed before the failure
				uc.storeUserPlan(planName);
				uc.storeAccountLimits(limit);
				uc.storeAccountSize(size);
				// The flag is set to false and the method returns before the user name, remaining
				// days and status are stored, so those are not updated on this path.
				uc.setIsConnectedToDropbox(false);
				return result;
			}
			
			
			uc.storeUserName(name_json);
			uc.storeUserPlan(planName);
			uc.storeAccountLimits(limit);
			uc.storeAccountSize(size);
			uc.storeRemainingDays(remainingdays);
			// Status is stored before the number parse below, so a non-numeric limit or size still
			// leaves the new status for the task to read.
			uc.setStatus(status);
			
			float limitfloat = Float.parseFloat(limit);
			float sizefloat = Float.parseFloat(size);
			
			// Same rule as AccountInfo: size 5 with limit 5 stores "yes".
			if(sizefloat >= limitfloat)
				uc.setIslimitExhausted("yes");
			else
				uc.setIslimitExhausted("no");

	        return result;
        }
        catch (Exception ex)
        {
        	return result;
        }
	}

	/**
	 * Behaves like AccountInfo.GetAccountLimits: returns the top-level "AccountLimit", or an empty
	 * string on any failure.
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
	 * Behaves like AccountInfo.GetUserPlan: posts to the account-limits path and returns "Plan",
	 * or an empty string.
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
