/*
 * Fetches the output of a server-side job in a requested format and writes the bytes to a given
 * local path. It resolves the service host, then posts the app parameters, the stored user's email
 * and id, the job id and the format to the export-options address through RestFileClient. It
 * returns true only when content came back and was saved.
 */
package com.melrilix.cloud;

import android.os.AsyncTask;

import com.melrilix.utils.FileSaver;
import com.melrilix.utils.UserCredentials;

import java.net.InetAddress;

public class DownloadAnalyzeFile {
    public boolean downloadAnalyzeFile(String jobId, String filePath,String format,AsyncTask task) {
        ApiKey apiKey = new ApiKey();

        // resolve the host up front; lookup failures are ignored
        try {
            InetAddress.getByName(apiKey.rootURL());
        } catch (Exception e) {

        }

        UserCredentials userCredentials = new UserCredentials();

        String userId = userCredentials.getId();
        String email= userCredentials.getEmail();


        RestFileClient client = new RestFileClient(apiKey.downloadExportOptions(),task);
        client.AddParam("name", "androidapp");
        client.AddParam("key", "YOUR_API_KEY");
        client.AddParam("username",email);
        client.AddParam("userid", userId);
        client.AddParam("jobid", jobId);
        client.AddParam("format", format);

        try {
            client.Execute();

            // A null body means there is nothing to save. An exception from executing or from
            // FileSaver also becomes false, so callers never see it.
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
