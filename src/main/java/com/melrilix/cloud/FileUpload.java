/*
 * Uploads one or more files to the upload endpoint as a streamed request whose form fields name
 * the user, file type and file name. The reply is read from the client afterward, even when the
 * upload threw, so the caller gets whatever response the client holds.
 */
package com.melrilix.cloud;

import android.os.AsyncTask;

import com.melrilix.utils.UserCredentials;

import java.io.File;
import java.net.InetAddress;

public class FileUpload {
	public String fileUpload(File[] fileList, String fileName, String fileExtension, AsyncTask fileUploadTask) {
		ApiKey apikey = new ApiKey();
		try {
			InetAddress.getByName(apikey.rootURL());
		} catch (Exception e) {

		}
		
		UserCredentials credentials = new UserCredentials();
		
		RestStreamClient client = new RestStreamClient(apikey.uploadFile(),fileUploadTask);
		client.appendData("name", "androidapp");
		client.appendData("key", "YOUR_API_KEY");
		client.appendData("username", credentials.getEmail());
		client.appendData("userid", credentials.getId());
		client.appendData("type", fileExtension);
		client.appendData("filename", fileName);
		try {
			client.ExecuteMultipleUploads(fileList);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		String response = client.response;
		return response;
	}
}
