/*
 * Fetches the comments for one file id from the comment sync endpoint, using a GET request that
 * carries the stored user email and id. It returns the raw reply, or an empty string if the
 * request throws.
 */
package com.melrilix.cloud;

import com.melrilix.utils.UserCredentials;

import java.net.InetAddress;

public class FileComments {

	public String Get(String fileId,FileCommentsTask task) {
		ApiKey apikey = new ApiKey();
		try {
			InetAddress.getByName(apikey.rootURL());
		} catch (Exception e) {

		}
		String response = "";
		String key = "", username = "";
		UserCredentials credentials = new UserCredentials();
		username = credentials.getEmail();
		key = credentials.getId();
		
		RestGetStringClient client = new RestGetStringClient(apikey.commentSync(),task);
		client.AddParam("name", "androidapp");
		client.AddParam("key", "YOUR_API_KEY");
		client.AddParam("username", username);
		client.AddParam("userid", key);
		client.AddParam("jobid", fileId);
		

		try {
			client.executeforComment();
			response = client.getResponse();
		} catch (Exception ex) {

		}
		return response;
	}

}
