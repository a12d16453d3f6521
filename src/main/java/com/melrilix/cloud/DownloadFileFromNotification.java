/*
 * Downloads a cloud file to a local .glovius file whose name joins the file id and the file name,
 * then unpacks it. Unless the task was built for background download, it opens the file in the
 * viewer. Foreground mode shows a spinner dialog during the download. Background mode shows no
 * dialog, but a failure toast appears in both modes. Arguments are file id, then file name.
 */
package com.melrilix.cloud;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.geometric.glovius.R;
import com.melrilix.utils.FileListClientHolder;
import com.melrilix.utils.LocalFolder;
import com.melrilix.utils.UserCredentials;

import java.io.File;
import java.util.ArrayList;

public class DownloadFileFromNotification extends AsyncTask<String, Integer, Boolean>{
    /**
     * Read when the task object is created, so FileListClientHolder must already hold a client at
     * construction time.
     */
    final Activity activity = FileListClientHolder.getClient().getActivity();
    private String mfileName;
    private String mfileId;
    private String mStoredFileName;
    private ProgressDialog progressDialog;
    private String mfilePath;
    private boolean isBgDownloadTrue =false;

    public DownloadFileFromNotification(boolean isBgTrue) {
        isBgDownloadTrue = isBgTrue;
    }

    /**
     * The no-argument constructor leaves isBgDownloadTrue false, which means foreground mode.
     */
    public DownloadFileFromNotification() {
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if(!isBgDownloadTrue) {
            progressDialog=new ProgressDialog(activity);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage("Please wait");
            progressDialog.show();
            progressDialog.setProgressStyle(R.style.dialog_style);
        }
    }

    @Override
    protected Boolean doInBackground(String... params) {

        String fId=params[0];
        // For id "42" and name "part" the local file is "42part.glovius" and mStoredFileName is
        // "42part".
        String gloviusFileName=params[0]+params[1]+".glovius";
        mfileId=fId;
        mfileName=params[1];
        mStoredFileName=params[0]+params[1];

        File filePath = new File(new LocalFolder().getAppDataFolder(), gloviusFileName);
        mfilePath = filePath.toString();

        boolean isDownloaded = new DownloadCloudFile().download(new UserCredentials().getEmail(), new UserCredentials().getId(), fId, filePath.toString(),DownloadFileFromNotification.this);
        if (isDownloaded) {
            LocalFolder localFolder = new LocalFolder();
            localFolder.unzipGlovius(filePath.toString(), localFolder.getInternalUnzipFolder(gloviusFileName) + "/");

        }
        return isDownloaded;
    }

    @Override
    protected void onPostExecute(Boolean b) {

        if(progressDialog!=null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }

        if (b) {
            // Background downloads stop after unpacking; only foreground mode opens the viewer.
            if(!isBgDownloadTrue) {
                ArrayList<String> viewModes= new ArrayList<>();
                // The current unzip path uses the same id + name + ".glovius" form as the file
                // written in doInBackground. The viewer is then opened on the saved path with an
                // empty view-mode list.
                LocalFolder.setCurrentUnzipFilePath(mfileId+mfileName+".glovius");
                FileListClientHolder.getClient().openViewer(mfilePath, mfileName, mStoredFileName, mfileId, viewModes, false,"local",false);
            }
        } else {
            Toast.makeText(activity, activity.getResources().getString(R.string.filedownloadfail), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }
}
