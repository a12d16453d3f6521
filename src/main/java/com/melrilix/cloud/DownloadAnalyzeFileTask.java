/*
 * Downloads a job's output in the format given to the constructor, unpacks it into the internal
 * unzip folder for the file, then deletes the downloaded archive. Arguments are job id, file name
 * and storage kind. onPostExecute does nothing, so the result shows only on disk.
 */
package com.melrilix.cloud;

import android.app.Activity;
import android.os.AsyncTask;

import com.melrilix.utils.LocalFolder;

import java.io.File;

public class DownloadAnalyzeFileTask extends AsyncTask<String, Void, Boolean> {

    Activity activity;
    String format;

    public DownloadAnalyzeFileTask(Activity activity,String format){
        this.activity=activity;
        this.format=format;
    }

    @Override
    protected Boolean doInBackground(String... params) {

        File jsonFilePath=null;
        boolean isDownloaded = false;
        String jobId=params[0];

        String fileName=params[1];
        // "part.glovius" is saved as "part.zip", while the unzip folder is still keyed by the
        // original name.
        String tempName= fileName.replace(".glovius", ".zip");
        String storage = params[2];
        // Only the exact value "dropbox" picks the Dropbox folder. Null or any other value uses
        // the app data folder.
        if(storage!=null && storage.equals("dropbox")){
            jsonFilePath= new File(LocalFolder.getDropboxFolder(), tempName);
        }else {
            jsonFilePath= new File(new LocalFolder().getAppDataFolder(), tempName);
        }

        DownloadAnalyzeFile downloadAnalyzeFile = new DownloadAnalyzeFile();
        isDownloaded=downloadAnalyzeFile.downloadAnalyzeFile(jobId, jsonFilePath.toString(),format,DownloadAnalyzeFileTask.this);

        if(isDownloaded){
            LocalFolder localFolder = new LocalFolder();
            localFolder.unzipGlovius(jsonFilePath.toString(), localFolder.getInternalUnzipFolder(fileName) + "/");
            File f= new File(jsonFilePath.toString());
            if(f.exists()){
                f.delete();
            }
        }
        return isDownloaded ;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {

    }
}
