/*
 * Makes sure one file item's thumbnail exists as fileNameToStore plus ".png" in the thumbnail
 * folder, so "part" becomes "part.png", and downloads it only when the file is missing or empty.
 * After every task, successful or not, it advances ThumbnailHandler's shared index and asks the
 * handler to continue, so thumbnails are handled one item after another.
 */
package com.melrilix.cloud;

import android.os.AsyncTask;

import com.melrilix.glovius.lib.GloviusFileItem;
import com.melrilix.glovius.lib.ThumbnailHandler;
import com.melrilix.utils.LocalFolder;

import java.io.File;

public class ThumbnailDownloadTask extends AsyncTask<GloviusFileItem, Integer, Boolean> {

    public void updateProgress(Integer progress) {
        // Lets code holding this task publish progress; ThumbnailDownload passes the task on to
        // RestImgFileClient.
        publishProgress(progress);
    }

    @Override
    protected Boolean doInBackground(GloviusFileItem... params) {
        String fileName = params[0].getFileNameToStore()+".png";
        String fileToSaveString = new File(new LocalFolder().getThumbnailImgFolder(), fileName).toString();

        String thumbnailFolder = new LocalFolder().getThumbnailImgFolder();
        File thumbnailFile = new File(thumbnailFolder, params[0].getFileNameToStore()+".png");

        // Store thumbnail image
        boolean isSuccessful = false;
        if(!thumbnailFile.exists()) {
            isSuccessful = new ThumbnailDownload().getImage(params[0].getFileid(), fileToSaveString, this);
        } else {
            // A zero-length file is treated like a missing one and downloaded again.
            if(thumbnailFile.length() == 0) {
                isSuccessful = new ThumbnailDownload().getImage(params[0].getFileid(), fileToSaveString, this);
            } else {
                // An existing non-empty file is kept, passed to migrateOldThumbnails and reported
                // as success without a request.
                new LocalFolder().migrateOldThumbnails(params[0].getFileNameToStore()+".png");
                return true;
            }
        }
        return isSuccessful;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        // Runs whatever the result, so one failed thumbnail does not stop the chain.
        ThumbnailHandler.index++;
        ThumbnailHandler.storeThumbnailImagesAsync();
    }

}
