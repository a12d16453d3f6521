/*
 * Waits off the UI thread for a MarkupView capture and saves it. doInBackground polls
 * imageCaptured, then passes capturedBitmapImage and its size to MarkupUtility.SaveMarkupImage and
 * returns the path it gives, or null when nothing was captured.
 */
package com.melrilix.markup;

import android.app.Activity;
import android.os.AsyncTask;

public class SaveMarkupImageTask extends AsyncTask<MarkupView, Void,String> {

    MarkupView markupView;

    private boolean sendImage = false;
    private android.app.Activity activity = null;

    public SaveMarkupImageTask(Activity activity,boolean sendImage) {
        this.sendImage = sendImage;
        this.activity = activity;
    }

    @Override
    protected String doInBackground(MarkupView... param) {
        markupView = param[0];

        // wait until view capture
        while(!markupView.imageCaptured) {
            try {
                // Polls every 100 ms; an interrupt is swallowed, so only a capture or a cancel
                // ends the wait.
                Thread.sleep(100);
            } catch (InterruptedException ie) {
            }

            if(this.isCancelled())
                break;
        }

        // Stays null when the wait ended by cancel with no bitmap.
        String imagePath = null;
        // store image
        if(markupView.capturedBitmapImage != null) {
            imagePath = MarkupUtility.SaveMarkupImage(activity, markupView.capturedBitmapImage,
                    markupView.capturedBitmapImage.getWidth(), markupView.capturedBitmapImage.getHeight());
            // Cleared so a later task does not save the same bitmap again.
            markupView.capturedBitmapImage = null;

        }

        return imagePath;
    }

    @Override
    protected void onPostExecute(String imagePath) {
        super.onPostExecute(imagePath);

    }

}
