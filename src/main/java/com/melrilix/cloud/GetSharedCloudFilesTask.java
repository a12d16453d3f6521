/*
 * Runs the shared-file fetch on a background thread with the stored email and id, showing a
 * spinner unless the refresh came from a swipe. The result is handed to the file list client. A
 * failed fetch still pushes an empty list, which clears what is shown, and then shows a toast.
 */
package com.melrilix.cloud;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.geometric.glovius.R;
import com.melrilix.glovius.lib.GloviusFileItem;
import com.melrilix.utils.FileListClientHolder;
import com.melrilix.utils.UserCredentials;

import java.util.ArrayList;

public class GetSharedCloudFilesTask extends AsyncTask<Void, Integer, ArrayList<GloviusFileItem>>{
	/**
	 * Both fields are set when the task is constructed, so FileListClientHolder's client must
	 * already have an activity at that point.
	 */
	Activity activity = FileListClientHolder.getClient().getActivity();
	private ProgressDialog progressDialog = new ProgressDialog(activity);
	boolean swipeRefresh = false;

	public GetSharedCloudFilesTask(boolean swipeRefresh) {
		this.swipeRefresh = swipeRefresh;
	}
	@Override
	protected void onPreExecute() {	
		
		super.onPreExecute();
		if(!swipeRefresh)
		{
		
	    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	    progressDialog.setMessage("Please wait");
	    progressDialog.show();  
	    progressDialog.setProgressStyle(R.style.dialog_style);
		}
	}

	protected ArrayList<GloviusFileItem> doInBackground(Void... voids) {		
		UserCredentials credentials = new UserCredentials();

		GetSharedCloudFiles getSharedCloudFiles = new GetSharedCloudFiles();
		return getSharedCloudFiles.getFiles(credentials.getEmail(), credentials.getId(), this);

	}

	@Override
	protected void onPostExecute(ArrayList<GloviusFileItem> list) {	
		// Dismissed in every case, including a swipe refresh where the dialog was never shown.
		progressDialog.dismiss();
		if (list != null) {
			if (list.isEmpty()) {				
				// Empty and non-empty results are passed on in the same way.
				FileListClientHolder.getClient().updateCloudFileList(list, true);
			} else {
				FileListClientHolder.getClient().updateCloudFileList(list, true);
			}

		} else {
			ArrayList<GloviusFileItem> emptyList = new ArrayList<GloviusFileItem>();
			FileListClientHolder.getClient().updateCloudFileList(emptyList, true);
			Toast.makeText(activity, "Unable to retrieve shared files,please check your internet connection", Toast.LENGTH_SHORT).show();
		}
	}

}
