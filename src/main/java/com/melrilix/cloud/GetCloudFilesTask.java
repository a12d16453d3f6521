/*
 * Loads the cloud file list in the background using the stored credentials and passes it to the
 * file list client. If loading fails, an empty list is passed instead. A spinner shows unless the
 * task was built for a swipe refresh. When the task was built from a notification, a successful
 * load then starts a download of the given file on the thread pool executor.
 */
package com.melrilix.cloud;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.geometric.glovius.R;
import com.melrilix.glovius.lib.GloviusFileItem;
import com.melrilix.utils.FileListClientHolder;
import com.melrilix.utils.UserCredentials;

import java.util.ArrayList;

public class GetCloudFilesTask extends AsyncTask<Void, Integer, ArrayList<GloviusFileItem> > {
	private ProgressDialog progressDialog;
	/**
	 * This is taken when the task is created, so the file list client must already hold an
	 * activity for the dialog that either constructor builds.
	 */
	Activity activity = FileListClientHolder.getClient().getActivity();

	boolean swipeRefresh = false;

	public GetCloudFilesTask(boolean swipeRefresh) {
		progressDialog = new ProgressDialog(activity);
		this.swipeRefresh = swipeRefresh;
	}
	
	/**
	 * The notification form leaves swipeRefresh false, so the dialog shows. The named file is
	 * downloaded once the list has loaded.
	 */
	public GetCloudFilesTask(boolean isNotification, String fileId, String fileName) {
		progressDialog = new ProgressDialog(activity);
		this.isNotification  = isNotification;
		this.fileId = fileId;
		this.fileName = fileName;
	}
	boolean isNotification;
	String fileId,fileName;
	
	@Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (!swipeRefresh) {
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage("Please wait");
	        progressDialog.show();
			progressDialog.setProgressStyle(R.style.dialog_style);
		}
    }

	@Override
	protected ArrayList<GloviusFileItem>  doInBackground(Void... params) {
		UserCredentials credentials = new UserCredentials();
		return new GetCloudFiles().getFiles(credentials.getEmail(), credentials.getId(), this);
	}

	@Override
	protected void onPostExecute(ArrayList<GloviusFileItem>  response) {
		if (progressDialog != null)
		{
			progressDialog.dismiss();
		}
		
		if(response!=null)
		{	
			FileListClientHolder.getClient().updateCloudFileList(response,false);
			if(isNotification)
			{
				// Running on the thread pool keeps the download from queuing behind other tasks on
				// the default serial executor.
				new DownloadFileFromNotification(false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] { fileId, fileName });
			}
		}
		else
		{
			// With null replaced by an empty list, the client always receives a list. The
			// notification download is not started on this path.
			response  = new ArrayList<GloviusFileItem>();
			FileListClientHolder.getClient().updateCloudFileList(response,false);
		}
		
	}
}
