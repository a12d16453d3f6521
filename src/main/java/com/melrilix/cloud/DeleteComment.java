/*
 * Asks the server to delete one comment of a job for the stored user, and reports whether the
 * reply was "Comment Deleted", ignoring case.
 */
package com.melrilix.cloud;

import com.melrilix.utils.UserCredentials;

import java.net.InetAddress;

public class DeleteComment {
	
	public Boolean send(String jobid, String commentid, DeleteCommentTask context)  
    {
		ApiKey apikey = new ApiKey();
		
		try 
		{
			InetAddress.getByName(apikey.rootURL());
		} catch (Exception ex) {}
		
		UserCredentials uc = new UserCredentials();
		String name = uc.getEmail();
		String key = uc.getId();
		
		RestStringClient client = new RestStringClient(apikey.deleteComment(), context);
    	client.AddParam("name", apikey.apiId);
        client.AddParam("key", apikey.apiKey);
        client.AddParam("username", name);
        client.AddParam("userid", key);
        client.AddParam("jobid", jobid);
        client.AddParam("commentid", commentid);
        
		try 
		{
			client.Execute();		
			String response = client.getResponse();
			// Any other reply gives false. So does a null reply, because equalsIgnoreCase on null
			// throws and the catch below returns false. So does any exception from the request.
			if(response.equalsIgnoreCase("Comment Deleted"))
				return true;
			else
				return false;
		}
		catch (Exception e)
		{
			return false;
		}   
    }
}
