/*
 * Loads a file through the viewer client on a background thread while a spinner dialog is shown.
 * onPreExecute builds that dialog and a version alert. doInBackground passes the path and name to
 * the client together with this task, so the client can report progress through updateProgress.
 * onPostExecute dismisses the dialog and then either shows a failure toast or asks the client to
 * run its post-load step. If olderVersionFile is set when the dialog is dismissed, the alert
 * appears, and its OK button triggers the same post-load step.
 */
package com.melrilix.glovius.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

import com.melrilix.utils.ViewerClientHolder;

public class LoadLocalFileTask extends AsyncTask<String, Integer, Boolean> {
	public ProgressDialog progressDlg;
	public boolean olderVersionFile = false;
	/**
	 * Read when the task is constructed, so the client must already have an activity at that
	 * point; both dialogs are built on it.
	 */
	final Activity activity = ViewerClientHolder.getClient().getActivity();
	final LoadLocalFileTask loadFileTask = this;
	String filePath;
	public Item fileItem;
	public AlertDialog alertDialog;

	public LoadLocalFileTask(Item item) {
		
		fileItem = item;
	}

	public LoadLocalFileTask() {

		
	}

	@Override
	protected Boolean doInBackground(String... params) {
		// Expects params[0] to be the path and params[1] the name.
		String path = params[0];
		String name = params[1];
		filePath = path;
		if( isCancelled()) return false;
		return ViewerClientHolder.getClient().loadFile(path, name, this);
	}

	private void createAlertDialog() {
		alertDialog = new AlertDialog.Builder(activity).create();
		alertDialog
				.setMessage("File version upgraded, kindly convert again.");

		alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						alertDialog.dismiss();
						ViewerClientHolder.getClient().update(
								"fileloadpostoperation", null);
					}
				});

	}

	protected void onPreExecute() {
		createAlertDialog();
		progressDlg = new ProgressDialog(activity);
		progressDlg.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDlg.setMessage("Loading file...");
		progressDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				// Cancelling the dialog cancels the task with interruption, so onPostExecute does
				// not run and neither the toast nor the post-load update happens.
				loadFileTask.cancel(true);
			}
		});

		progressDlg.setOnDismissListener(new DialogInterface.OnDismissListener() {		
			public void onDismiss(DialogInterface dialog) {
				if (olderVersionFile) {
					
					alertDialog.show();
				}

			}
		});

		progressDlg.show();

	}

	protected void onPostExecute(Boolean result) {
		progressDlg.dismiss();
		if (!result) {

			Toast.makeText(activity, "Failed to load file.",
					Toast.LENGTH_SHORT).show();
		} else {
		
			ViewerClientHolder.getClient().update(
					"fileloadpostoperation", null);
		}
	}

	protected void onCancelled() {
		super.onCancelled();
	}

	public void updateProgress(Integer progress) {
		this.publishProgress(progress);

	}

	protected void onProgressUpdate(Integer... progress) {
		progressDlg.setProgress(progress[0]);
	}
}
