/*
 * Downloads one thumbnail image for a job id and writes it to a file path. It posts the app name,
 * key, stored user email and id, and the job id through RestImgFileClient, then saves the content
 * with FileSaver. Returns true only when content came back and saving finished without an
 * exception; a throw from Execute or save returns false.
 */
package com.melrilix.cloud;

import com.melrilix.utils.FileSaver;
import com.melrilix.utils.UserCredentials;

import java.net.InetAddress;

public class ThumbnailDownload {

    public boolean getImage(String jobId, String fileToSave, ThumbnailDownloadTask asyncTask) {
        // Glovius API endpoints
        ApiKey key = new ApiKey();

        // DNS lookup of the root URL; failures are ignored
        try
        {
            InetAddress.getByName(key.rootURL());
        }
        catch(Exception e)
        {

        }

        UserCredentials credentials = new UserCredentials();
        String username = credentials.getEmail();
        String userid = credentials.getId();

        // Send a Glovius server request to download the thumbnail image
        RestImgFileClient client = new RestImgFileClient(key.downloadImage(), asyncTask);
        client.AddParam("name", "androidapp");
        client.AddParam("key", "YOUR_API_KEY");
        client.AddParam("username", username);
        client.AddParam("userid", userid);
        client.AddParam("jobid", jobId);

        boolean isSuccessful = false;
        try
        {
            client.Execute();
            // Null content means no image arrived, so nothing is written and the result stays
            // false.
            if(client.getContent() != null) {
                FileSaver fileSaver = new FileSaver();
                fileSaver.save(fileToSave, client.getContent());
                isSuccessful = true;
            }
        }
        catch(Exception e)
        {
            return isSuccessful;
        }
        return isSuccessful;
    }

}
