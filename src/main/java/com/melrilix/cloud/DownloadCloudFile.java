/*
 * Downloads a stored cloud file for the given user and job to a local path and returns whether
 * bytes arrived and were saved. Email and user id come in as arguments rather than from
 * UserCredentials.
 */
package com.melrilix.cloud;

import android.os.AsyncTask;

import com.melrilix.utils.FileSaver;

import java.net.InetAddress;

public class DownloadCloudFile {

    public boolean download(String email,String userId,String jobId,String filePath, AsyncTask task)
    {
        ApiKey apiKey = new ApiKey();

        // resolve the host up front; lookup failures are ignored
        try {
            InetAddress.getByName(apiKey.rootURL());
        } catch (Exception e) {

        }

        RestFileClient client = new RestFileClient(apiKey.downloadFileURL(),task);
        client.AddParam("name", "androidapp");
        client.AddParam("key", "YOUR_API_KEY");
        client.AddParam("username",email);
        client.AddParam("userid", userId);
        client.AddParam("jobid", jobId);


        try {
            client.Execute();

            // Null content returns false, and any exception from the request or the save also
            // returns false.
            if(client.getContent() != null) {
                new FileSaver().save(filePath, client.getContent());
                return true;
            } else {
                return false;
            }

        } catch (Exception e) {
            return false;
        }

    }
}
