/*
 * Runs the sample copy on a background thread while a non-cancelable spinner dialog covers the
 * holder's activity, then dismisses it and asks the file list client to refresh its sample list.
 */
package com.melrilix.glovius;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.melrilix.utils.FileListClientHolder;

public class SampleFileLoaderTask extends AsyncTask {
    private ProgressDialog progressDialog;
    Activity activity;

    /**
     * Builds the dialog against the holder's activity, so a client must be registered before
     * construction.
     */
    public SampleFileLoaderTask() {
        activity = FileListClientHolder.getClient().getActivity();
        progressDialog = new ProgressDialog(activity);

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("Loading Sample Files...");
        progressDialog.show();
        progressDialog.setProgressStyle(R.style.dialog_style);
        progressDialog.setCancelable(false);
    }

    @Override
    protected Void doInBackground(Object[] objects) {

        SampleFileCopier sampleFileCopier = new SampleFileCopier();
        sampleFileCopier.handleDefaultFiles();
        return null;
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Runs even when some loads failed, since doInBackground reports no result.
        FileListClientHolder.getClient().updateSampleFilesList();
    }
}
