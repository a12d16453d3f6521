/*
 * Posts one comment for a file to the comment sync endpoint and returns the server's reply text.
 * The request carries the stored user email and id along with the comment text, file id, comment
 * id and file name. If the request throws, the method returns an empty string instead of the
 * exception.
 */
package com.melrilix.cloud;

import com.melrilix.utils.UserCredentials;

import java.net.InetAddress;

public class FeedPost {

	public String send(String commentId, String fileId, String comment, String filename,FeedPostTask task) {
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
		
		RestStringClient client = new RestStringClient(apikey.commentSync(),task);
		client.AddParam("name", "androidapp");
		client.AddParam("key", "YOUR_API_KEY");
		client.AddParam("username", username);
		client.AddParam("userid", key);
		client.AddParam("jobid", fileId);
		client.AddParam("commentid", commentId);
		client.AddParam("comment", comment);
		client.AddParam("filename", filename);

		try {
			client.Execute();
			response = client.getResponse();
		} catch (Exception ex) {

		}
		return response;
	}

}
