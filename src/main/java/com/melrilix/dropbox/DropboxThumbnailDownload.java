package com.melrilix.dropbox;

import com.melrilix.cloud.ApiKey;
import com.melrilix.cloud.RestImgFileClient;
import com.melrilix.utils.FileSaver;
import com.melrilix.utils.LocalFolder;
import com.melrilix.utils.UserCredentials;

import java.net.InetAddress;

public class DropboxThumbnailDownload {

    /**
     * Downloads the thumbnail for fileid and saves it as imgname in the Dropbox thumbnail folder.
     * Returns true only if bytes arrived and saving did not throw.
     */
    public boolean getImage(String fileid, String imgname, Dropboxthumbnaildownloadtask task) {

        ApiKey key = new ApiKey();
        try {

            String ip = key.rootURL();
            InetAddress ipAddr = InetAddress.getByName(ip);
        } catch (Exception e) {

        }
        UserCredentials UC= new UserCredentials();
        String username = UC.getEmail();
        String uid = UC.getId();

        boolean flag = false;

        RestImgFileClient FOC;

        FOC = new RestImgFileClient(key.downloadImage(), task);

        FOC.AddParam("name", "androidapp");
        FOC.AddParam("key",  "YOUR_API_KEY");
        FOC.AddParam("username", username);

        FOC.AddParam("userid", uid);
        FOC.AddParam("jobid", fileid);


        try
        {
            FOC.Execute();

            // Null content means the request failed; nothing is written.
            if(FOC.getContent() != null)
            {
                String path = LocalFolder.getDropboxThumbnailImgFolder() + "/" + imgname;
                FileSaver FS = new FileSaver();
                FS.save(path, FOC.getContent());
                flag = true;
            }

        }
        catch (Exception exception)
        {
        }
        return flag;

    }
}
