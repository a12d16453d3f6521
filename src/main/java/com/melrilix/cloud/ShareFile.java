package com.melrilix.cloud;

import com.melrilix.utils.UserCredentials;

import java.net.InetAddress;

public class ShareFile {

    /**
     * Shares fileId with the listed emails, together with the comment. Returns the raw reply,
     * "sslexception" on a handshake failure, or null when the request fails otherwise.
     */
    public String send(String fileId, String listOfEmails, String comment, ShareFileTask task) {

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

        // The user's email and id are read from stored credentials on each call.
        UserCredentials credentials = new UserCredentials();
        String username = credentials.getEmail();
        String userid = credentials.getId();

        // Send a Glovius server request to share the file
        RestStringClient client = new RestStringClient(key.shareFile(), task);
        client.AddParam("name", "androidapp");
        client.AddParam("key", "YOUR_API_KEY");
        client.AddParam("username", username);
        client.AddParam("userid", userid);
        client.AddParam("fileid", fileId);
        client.AddParam("shareto", listOfEmails);
        client.AddParam("comment", comment);

        String response = "";
        try
        {
            client.Execute();
            response = client.getResponse();
        }
        catch(Exception e)
        {
            return response;
        }
        return response;
    }
}
