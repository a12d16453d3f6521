/*
 * Deletes a comment in the background under a progress dialog on the feed client's activity, then
 * reloads the feed fragment on success or shows an error toast.
 */
package com.melrilix.cloud;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.geometric.glovius.R;
import com.melrilix.utils.FeedClientHolder;

public class DeleteCommentTask extends AsyncTask<String, Void, Boolean>
{
	ProgressDialog progressDialog;
	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		// Built here rather than at construction, so the activity is looked up on the main thread
		// just before the work starts.
		progressDialog = new ProgressDialog(FeedClientHolder.getClient().getActivity());
	    progressDialog.setMessage("Please wait");
	    progressDialog.show();
	}
	
	@Override
	protected Boolean doInBackground(String... ids) 
	{	
		// ids[0] is the job id and ids[1] the comment id; fewer than two throws.
		String jobid =  ids[0];	
		String commentid =  ids[1];
		DeleteComment deleteComment = new DeleteComment();
		Boolean res = deleteComment.send(jobid, commentid, this);
		return res;
	}
	
	@Override
	protected void onPostExecute(Boolean result)
	{
		// Switches to "Feed_Fragment" only on success; the dialog is dismissed below on both
		// paths.
		if(result)
		{
			FeedClientHolder.getClient().switchFragments("Feed_Fragment");
		}
		else
			Toast.makeText(FeedClientHolder.getClient().getActivity(), 
						FeedClientHolder.getClient().getActivity().getString(R.string.somethingwentwrong),
						Toast.LENGTH_SHORT).show();

		if (progressDialog!=null && progressDialog.isShowing())
			progressDialog.dismiss();
		super.onPostExecute(result);
	}
}
