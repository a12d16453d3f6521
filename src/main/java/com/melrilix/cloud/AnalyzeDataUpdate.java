/*
 * Uploads a file as a streamed request to the update-analyze endpoint, tagged with the app
 * credentials, the stored user's email and id, and a job id, and returns the server's raw reply.
 */
package com.melrilix.cloud;

import android.os.AsyncTask;

import com.melrilix.utils.UserCredentials;

import java.io.File;
import java.net.InetAddress;

public class AnalyzeDataUpdate 
{

    public AnalyzeDataUpdate() 
    {
    }
    
    public String analyzeUpdate(File file, final String filename, final String jobid, AsyncTask<?, ?, ?> context)
    {
    	ApiKey apikey = new ApiKey();
		
		try 
		{
			InetAddress.getByName(apikey.rootURL());
		} catch (Exception ex) {}
		
		UserCredentials uc = new UserCredentials();   
    	RestStreamClient client = new RestStreamClient(apikey.updateAnalyze(), context);
		
    	client.appendData("name", apikey.apiId);
    	client.appendData("key", apikey.apiKey);
    	client.appendData("username", uc.getEmail());
    	client.appendData("userid", uc.getId());
    	client.appendData("jobid",jobid);
    	
    	try 
		{
			client.Execute(file);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		} 
    	
    	// An exception from Execute is only printed, so the method still returns whatever the
    	// client's response field holds afterwards.
    	String response = client.response;
  
		return response;
    }
}
