/*
 * Downloads a Dropbox file's thumbnail through the service's image endpoint and writes it under
 * the local Dropbox thumbnail folder. It builds a RestImgFileClient with the app name, key, stored
 * email and user id and the file id, then runs it on the caller's thread. It returns true only
 * when image bytes arrived and the save did not throw.
 */
package com.melrilix.dropbox;

import com.melrilix.cloud.ApiKey;
import com.melrilix.cloud.RestImgFileClient;
import com.melrilix.utils.FileSaver;
import com.melrilix.utils.LocalFolder;
import com.melrilix.utils.UserCredentials;

import java.net.InetAddress;

public class DropboxThumbnailDownload {

    public boolean getImage(String fileid, String imgname, Dropboxthumbnaildownloadtask task) {

        ApiKey key = new ApiKey();
        try {

            // Resolves the root host first. A lookup failure is ignored and the request goes ahead
            // anyway.
            InetAddress.getByName(key.rootURL());
        } catch (Exception e) {

        }
        UserCredentials credentials = new UserCredentials();
        // The stored email is sent as the "username" field.
        String username = credentials.getEmail();
        String uid = credentials.getId();

        boolean flag = false;

        RestImgFileClient client;

        client = new RestImgFileClient(key.downloadImage(), task);

        client.AddParam("name", "androidapp");
        client.AddParam("key",  "YOUR_API_KEY");
        client.AddParam("username", username);

        client.AddParam("userid", uid);
        client.AddParam("jobid", fileid);


        try
        {
            client.Execute();

            if(client.getContent() != null)
            {
                // imgname already carries its extension, so "part.png" is saved as the thumbnail
                // folder plus "/part.png".
                String path = LocalFolder.getDropboxThumbnailImgFolder() + "/" + imgname;
                FileSaver fileSaver = new FileSaver();
                fileSaver.save(path, client.getContent());
                flag = true;
            }

        }
        catch (Exception exception)
        {
        }
        // flag stays false if no bytes came back or if the request or the save threw.
        return flag;

    }
}
