/*
 * Wraps the comment post in a background task behind a non-cancelable "Please wait" dialog. The
 * dialog is built in the constructor from the feed client's activity, so that client must be set
 * before the task is created. Only a reply equal to "Comment Added", ignoring case, logs a success
 * event and refreshes the comment list. Any other reply just closes the dialog.
 */
package com.melrilix.cloud;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.geometric.glovius.R;
import com.melrilix.glovius.lib.CommentData;
import com.melrilix.utils.EventTracker;
import com.melrilix.utils.FeedClientHolder;

public class FeedPostTask extends AsyncTask<CommentData, Void, String> {
	CommentData item;
	String fileId,filePath,content;
	ProgressDialog progressDialog;
	public FeedPostTask(String fileId, String filePath, String content) {
		this.fileId = fileId;
		this.filePath = filePath;
		this.content = content;
		progressDialog = new ProgressDialog(FeedClientHolder.getClient().getActivity());
	}
	@Override
    protected void onPreExecute() {
		progressDialog.setMessage("Please wait");
		progressDialog.setCancelable(false);
		progressDialog.show();
        super.onPreExecute();
    }
	@Override
	protected String doInBackground(CommentData... params) {
		item = params[0];
		// Only the first CommentData is used, for its comment id and file name. The comment text
		// comes from the constructor instead.
		return new FeedPost().send(params[0].getCommentcontent().getId(),fileId,content,params[0].getFile().getName(),this);
	}

	@Override
	protected void onPostExecute(String response) {

		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		if (response != null && response.equalsIgnoreCase("Comment Added")) {

			EventTracker.SendCustomAction("View_Feed_Success");
			
			FeedClientHolder.getClient().refreshList(FeedClientHolder.getClient().getActivity().getString(R.string.textcommentfragment));
		}
		super.onPostExecute(response);
	}

}
