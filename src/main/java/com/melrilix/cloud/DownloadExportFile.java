/*
 * Downloads a job's export in a chosen format into the temp folder, which is emptied first. It
 * then unpacks the export there unless the format equals the threeds or obj string. The archive is
 * named from the given file name, the format and ".zip". For unpacked formats the archive is
 * deleted after extraction, so the temp folder holds only the extracted files.
 */
package com.melrilix.cloud;

import android.os.AsyncTask;

import com.geometric.glovius.R;
import com.melrilix.utils.FileSaver;
import com.melrilix.utils.LocalFolder;
import com.melrilix.utils.UserCredentials;
import com.melrilix.utils.ViewerClientHolder;

import java.io.File;
import java.net.InetAddress;

public class DownloadExportFile {


    public boolean downloadExportFile(String jobId,String fileName,String format,AsyncTask task) {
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

            if(client.getContent() != null) {
                // The temp folder is cleared only once content has arrived, so a failed request
                // leaves earlier files in place.
                LocalFolder.deleteRecursive(new File(LocalFolder.getTempFolder()));
                // For name "part" and format "step" the path is the temp folder plus
                // "/part.step.zip".
                String fileNamePathName=LocalFolder.getTempFolder()+"/"+fileName+"."+format +".zip";
                new FileSaver().save(fileNamePathName, client.getContent());

                // The format strings are read through the viewer client's activity. If that lookup
                // throws, the catch below returns false even though the archive was already saved.
                if((!format.equals(ViewerClientHolder.getClient().getActivity().getString(R.string.threeds))) &&          !(format.equals(ViewerClientHolder.getClient().getActivity().getString(R.string.obj)))) {

                    LocalFolder localFolder = new LocalFolder();
                    localFolder.unzipGlovius(fileNamePathName, LocalFolder.getTempFolder() + "/");
                    File f= new File(fileNamePathName);
                    f.delete();
                }

                return true;
            } else {
                return false;
            }

        } catch (Exception e) {
            return false;
        }

    }
}
