/*
 * Drives a shared-file deletion as an AsyncTask. A progress dialog is shown while DeleteSharedFile
 * sends the request in the background. On success the local .glovius copy and its .png thumbnail
 * are removed before the shared list is refreshed. The file name is stored in a field during the
 * background step and read again in onPostExecute.
 */
package com.melrilix.cloud;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.geometric.glovius.R;
import com.melrilix.utils.FileListClientHolder;
import com.melrilix.utils.LocalFolder;

import java.io.File;

public class DeleteSharedFileTask extends AsyncTask<String, Void, Boolean> {


    ProgressDialog progressDialog;
    String fileName;

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        progressDialog = new ProgressDialog(FileListClientHolder.getClient().getActivity());
        progressDialog.setMessage("Please wait");
        progressDialog.show();
    }

    @Override
    protected Boolean doInBackground(String... params) {

        String fId=params[0];
        // Kept in a field because onPostExecute builds the local paths from it, so execute needs
        // two arguments: id, then name.
        fileName=params[1];

        DeleteSharedFile deleteSharedFile = new DeleteSharedFile();
        return deleteSharedFile.send(fId,DeleteSharedFileTask.this);
    }

    @Override
    protected void onPostExecute(Boolean b) {
        if(b){
            // For a name "part" the paths are the app data folder plus "/part.glovius" and the
            // thumbnail folder plus "/part.png". The delete results are ignored, so a missing
            // local copy does not stop the refresh.
            File f=new File(new LocalFolder().getAppDataFolder()+"/"+fileName+".glovius");
            File thumbnail = new File(new LocalFolder().getThumbnailImgFolder()+"/"+fileName+".png");
            f.delete();
            thumbnail.delete();
            FileListClientHolder.getClient().updateUI(FileListClientHolder.getClient().getActivity().getString(R.string.sharedfilelist),null);
        }else{
            Toast.makeText(FileListClientHolder.getClient().getActivity(), FileListClientHolder.getClient().getActivity().getString(R.string.somethingwentwrong), Toast.LENGTH_SHORT).show();
        }

        // Runs after both branches, so the dialog closes whether the delete worked or not.
        if(progressDialog!=null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }

        super.onPostExecute(b);
    }
}
