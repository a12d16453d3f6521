/*
 * Uploads files in the background, showing a toast and an optional progress bar while it runs. A
 * non-empty reply counts as success: it logs an event, refreshes the file list and clears the
 * first-upload flag in local preferences. For users whose status is not "active", success also
 * shows a banner. A null or empty reply shows a generic error toast instead.
 */
package com.melrilix.cloud;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.geometric.glovius.R;
import com.melrilix.utils.EventTracker;
import com.melrilix.utils.FileListClientHolder;

import java.io.File;

public class FileUploadTask extends AsyncTask<File, Integer, String> {

	String fileName;
	String fileExtension;
	Activity activity;
	ProgressBar uploadProgressBar;

	public FileUploadTask(String fileName, String fileExt, Activity activity, ProgressBar uploadProgressBar) {
		this.fileName = fileName;
		this.fileExtension = fileExt;
		this.activity = activity;
		this.uploadProgressBar = uploadProgressBar;
	}

	@Override
	protected void onPreExecute() {
		Toast.makeText(activity, activity.getString(R.string.uploading), Toast.LENGTH_SHORT).show();
		// The progress bar may be null, so each use of it is guarded.
		if(uploadProgressBar!=null)
		{
			uploadProgressBar.setVisibility(View.VISIBLE);
		}
	}
	@Override
	protected String doInBackground(File... file) {
		return new FileUpload().fileUpload(file, fileName, fileExtension, this);
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
	}

	public void updateProgress(Integer progress) {
	}

	@Override
	protected void onPostExecute(String returnedValue) {

		if(uploadProgressBar!=null)
		{
			uploadProgressBar.setVisibility(View.GONE);		
		}
		

		if ((returnedValue != null) && (!returnedValue.isEmpty())) {
			EventTracker.SendCustomAction("App_Upload_Success");
			Toast.makeText(activity, "File Uploaded Successfully", Toast.LENGTH_SHORT).show();
			FileListClientHolder.getClient().updateUI("refreshfilelist", null);
			
			SharedPreferences preferences = FileListClientHolder.getClient().getActivity()
					.getSharedPreferences("LocalNotificationsPrefFile", Context.MODE_PRIVATE);
			// The flag defaults to true, so it is written as false on the first successful upload
			// and left alone after that.
			if(preferences.getBoolean("my_first_time_upload", true))
			{
				preferences.edit().putBoolean("my_first_time_upload", false).apply();
			}
			// getStatus must not return null here, or equals throws. Only the exact text "active"
			// skips the banner.
			if(!FileListClientHolder.getClient().getCredentials().getStatus().equals("active"))
				FileListClientHolder.getClient().showWindowsAdBanner("my_first_time_upload_file");
		}
		else
		{
			Toast.makeText(activity, activity.getString(R.string.somethingwentwrong), Toast.LENGTH_SHORT).show();
		}
	}
}
