/*
 * Runs a cloud file deletion off the UI thread. The background step passes the file id and this
 * task to a DeleteFile sender. The UI step then either refreshes the main file list or shows a
 * toast when the sender reports failure.
 */
package com.melrilix.cloud;

import android.os.AsyncTask;
import android.widget.Toast;

import com.geometric.glovius.R;
import com.melrilix.utils.FileListClientHolder;

public class DeleteFileTask extends AsyncTask<String, Void, Boolean> {

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected Boolean doInBackground(String... params) {

        // Only the first argument is read, so execute must be given at least the file id.
        String fId=params[0];

        DeleteFile deleteFile = new DeleteFile();
        return deleteFile.send(fId,DeleteFileTask.this);
    }

    @Override
    protected void onPostExecute(Boolean b) {
        // On success the client redraws the list named by the gloviusfilelist string, with null as
        // its second argument.
        if(b){
            FileListClientHolder.getClient().updateUI(FileListClientHolder.getClient().getActivity().getString(R.string.gloviusfilelist),null);
        }else{
            Toast.makeText(FileListClientHolder.getClient().getActivity(), FileListClientHolder.getClient().getActivity().getString(R.string.unabletodeletefilefromcloud), Toast.LENGTH_SHORT).show();
        }
        super.onPostExecute(b);
    }
}
