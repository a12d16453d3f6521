/*
 * Waits in the background for the renderer to report a captured frame, writes its colour buffer to
 * an image file through SnapshotSaver, and then on the UI thread either shares that image with the
 * model file or shows a failure toast. An indeterminate progress dialog stays up from onPreExecute
 * until onPostExecute, and cancelling the dialog cancels the task.
 */
package com.melrilix.glovius.lib;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

import com.melrilix.opengl.OGLRenderer;
import com.melrilix.utils.ViewerClientHolder;

import java.io.File;

public class SaveImageTask extends AsyncTask<OGLRenderer, Void, String> {
	private ProgressDialog dialog;
	private boolean sendImage = false;
    private String loadedFile = null;
    /**
     * Fetched once, when the task is constructed, and used both for the dialog and for the saver.
     */
    final Activity activity = ViewerClientHolder.getClient().getActivity();
    private String tempFilePath = null;

	public SaveImageTask(boolean sendImage, String loadedFile, String tempFilePath) {
		this.sendImage = sendImage;
        // loadedFile must not be null, since copying a null String throws.
        this.loadedFile = new String(loadedFile);
        this.tempFilePath = tempFilePath;
	}

	@Override
	protected String doInBackground(OGLRenderer... renderers) {
        OGLRenderer renderer = renderers[0];
		// Checks every 100 ms. cancel(true) from the dialog interrupts the sleep, the exception is
		// swallowed, and the isCancelled check then ends the wait.
		while (renderer.imageCaptured == false) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
			if (isCancelled()) {
				break;
			}
		}
		String path = null;
		// Checked again because a cancel leaves the loop before any frame is captured; in that
		// case, or with no colour buffer, the path stays null.
		if (renderer.imageCaptured && renderer.colorBuffer != null) {
			path = new SnapshotSaver().save(activity, renderer.colorBuffer, renderer.actRenderer.camera.width, renderer.actRenderer.camera.height,
                    true);
		}
		return path;
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		dialog.dismiss();
		if (result != null) {
			if (sendImage) {
                String imagePath = "file://" + result;
                // tempFilePath must be non-null when sendImage is set, as new File(null) throws.
                String title = "Glovius snapshot and Glovius file - " + new File(tempFilePath).getName();
                String filePath = "file://" + tempFilePath;
                SendFileandSnapshot sendFileandImage = new SendFileandSnapshot();
                sendFileandImage.send(filePath, imagePath, title, "");
			}
		} else {
			Toast.makeText(activity, "Image capture failed.", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		dialog = new ProgressDialog(activity);
		dialog.setMessage("Capturing snapshot..Please wait...");
		dialog.setCancelable(true);
		dialog.setIndeterminate(true);
		// After a cancel, AsyncTask skips onPostExecute, so the failure toast is not shown for a
		// user cancel.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				SaveImageTask.this.cancel(true);
			}
		});
		dialog.show();
	}
}
