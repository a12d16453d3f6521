/*
 * Asks the service to prepare a Dropbox file, given its path, size and username, and returns the
 * file id it assigns. The background step posts the fields with RestStringClient and reads
 * Data.Status and Data.FileID from the JSON reply. The main-thread step records the id against the
 * file link in DropboxFileListAdapter.downloadingHolders and starts the download when the status
 * is "Completed". A missing id ends in a short error toast.
 */
package com.melrilix.dropbox;

import android.os.AsyncTask;
import android.widget.Toast;

import com.geometric.glovius.R;
import com.melrilix.cloud.ApiKey;
import com.melrilix.cloud.RestStringClient;
import com.melrilix.utils.FileListClientHolder;

import java.net.InetAddress;

import org.json.JSONException;
import org.json.JSONObject;

public class GetFileId extends AsyncTask<String, Void, String> {

    /**
     * The link is the key under which the returned id is stored, and it is also passed to
     * downloadFile.
     */
    String mFileLink = "";
    double mfileSize;
    /**
     * Filled from Data.Status when the reply parses. onPostExecute compares it against
     * "Completed".
     */
    String mStatus = "";
    public GetFileId(String fileLink){
        mFileLink = fileLink;
    }
    @Override
    protected String doInBackground(String... params) {
        ApiKey key = new ApiKey();
        try {

            InetAddress.getByName(key.rootURL());
        } catch (Exception e) {

        }

        String fileId = null;
        String username,path;
        // params must hold path, size and username in that order. params[1] must parse as an
        // int, or NumberFormatException escapes the task.
        path = params[0];

        String fsize = params[1];
        // The parsed size is kept as a double, while the request still sends the original string,
        // such as "2048".
        mfileSize = Integer.parseInt(params[1]);
        username =params[2];
        RestStringClient client = new RestStringClient(key.translate(), this);
        client.AddParam("name", "androidapp");
        client.AddParam("key", "YOUR_API_KEY");
        client.AddParam("service","Dropbox");
        client.AddParam("username",username);

        client.AddParam("fsize",fsize);
        client.AddParam("path",path);
        try {

            client.Execute();

            String response = client.getResponse();

            JSONObject jobj;
            try {

                // The reply must have the form {"Data":{"Status":...,"FileID":...}}. Non-JSON text
                // or a missing key falls into the catch and yields a null id.
                jobj = new JSONObject(response);
                JSONObject transcodeObj = jobj.getJSONObject("Data");
                mStatus = transcodeObj.getString("Status");
                fileId = transcodeObj.getString("FileID");
            } catch (JSONException e) {
                e.getMessage();
                fileId = null;
            }
        }catch (Exception exception)
        {
            // A failed request gives an empty string rather than null. onPostExecute treats the
            // two the same way.
            fileId = "";
        }

        return fileId;
    }
    @Override
    protected void onCancelled() {
        super.onCancelled();
    }
    @Override
    protected void onPostExecute(String fileId) {
        // A null or empty id shows the toast and records nothing.
        if (fileId == null || fileId.isEmpty()) {
            Toast.makeText(FileListClientHolder.getClient().getActivity(), FileListClientHolder.getClient().getActivity().getResources().getString(R.string.somethingwentwrong), Toast.LENGTH_SHORT).show();
        }
        else{
            // When downloadingHolders is null the id is not recorded, but a "Completed" file still
            // downloads.
            if(DropboxFileListAdapter.downloadingHolders != null)
            {
                DropboxFileListAdapter.downloadingHolders.put(mFileLink, fileId);
            }
            // A file that is already converted is downloaded at once.
            if (mStatus.equals("Completed")) {
                FileListClientHolder.getClient().downloadFile("Dropbox", fileId, mFileLink);
            }

        }
    }
}
