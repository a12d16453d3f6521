/*
 * Runs the thumbnail download for one file in the background. On success, it asks the file list
 * client to refresh its Dropbox view. The download reports percentages back through
 * updateProgress.
 */
package com.melrilix.dropbox;

import android.os.AsyncTask;

import com.geometric.glovius.R;
import com.melrilix.utils.FileListClientHolder;

public class Dropboxthumbnaildownloadtask extends AsyncTask<String, Integer, Boolean> {

    String fileName;
    String fileid;

    public Dropboxthumbnaildownloadtask(String name,String id)
    {
        this.fileName = name;
        this.fileid = id;
    }

    @Override
    protected Boolean doInBackground(String... params) {

        // Removes every occurrence of the literal, not just a trailing one, and appends .png, so
        // the saved thumbnail is named after the file's base name.
        fileName = fileName.replace(".glovius","");
        String extension = ".png";
        String imgname = fileName+extension;
        DropboxThumbnailDownload dropboxThumbnail = new DropboxThumbnailDownload();
        return dropboxThumbnail.getImage(fileid, imgname, this);
    }

    /**
     * Public so the image reader, which holds this task, can publish progress. publishProgress is
     * otherwise only callable from within the task.
     */
    public void updateProgress(Integer percentage)
    {
        publishProgress(percentage);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // getImage returns a primitive boolean, so the boxed result is never null here.
        if(result) {
            FileListClientHolder.getClient().updateUI(FileListClientHolder.getClient().getActivity().getString(R.string.dropboxadapter),null);
        }
    }
}
