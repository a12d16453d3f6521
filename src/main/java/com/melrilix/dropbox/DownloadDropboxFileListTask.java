/*
 * Loads one Dropbox folder listing off the UI thread. A modal "Please wait" dialog is shown first,
 * then DownloadFileList fetches the rows for params[0] using the stored user email. On the UI
 * thread the dialog is dismissed and the result is handed to the FileListClientHolder client.
 */
package com.melrilix.dropbox;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.melrilix.utils.FileListClientHolder;
import com.melrilix.utils.UserCredentials;

import java.util.ArrayList;

public class DownloadDropboxFileListTask extends AsyncTask<String,Void,ArrayList<DropboxFileItemRow>>{
	
	/**
	 * Read once, when the task is constructed, so a client must already be registered. The
	 * declaration order matters because the dialog on the next line is built from this activity.
	 */
	final Activity activity = FileListClientHolder.getClient().getActivity();
	private ProgressDialog dialog=new ProgressDialog(activity);
	private ArrayList<DropboxFileItemRow> dropboxFileItemRows;

	@Override
	protected void onPreExecute() {
		dialog.setMessage("Please wait");
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
	}
	

	@Override
	protected ArrayList<DropboxFileItemRow> doInBackground(String... params) {
		String path=params[0];
		UserCredentials userCredentials = new UserCredentials();	
		DownloadFileList downloadFileList=new DownloadFileList();
		return downloadFileList.getDropboxFiles(userCredentials.getEmail(),path,DownloadDropboxFileListTask.this);
	}

	@Override
	protected void onPostExecute(ArrayList<DropboxFileItemRow> dropboxList) {
		// Rows are handed over only after the dialog is gone.
		if (dialog != null) {
		      dialog.dismiss();
			}
		if(dropboxList!=null){
			FileListClientHolder.getClient().updateDropboxFileList(dropboxList);
		}
		else{
			
				// The client also gets a null list on failure, so updateDropboxFileList must
				// accept null; the toast is then shown.
				FileListClientHolder.getClient().updateDropboxFileList(dropboxList);
				Toast.makeText(activity, "Unable to retrieve dropbox files,please check your internet connection", Toast.LENGTH_SHORT).show();
		    	
		}
		
	}

	
}
