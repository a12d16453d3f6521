/*
 * Loads a file's comments in the background behind a cancelable dialog. The reply is parsed as a
 * JSON array and the resulting list is handed to the feed client. Each element's "Content" text
 * becomes a comment object, and its "Thumbnail" value is attached when one is present.
 */
package com.melrilix.cloud;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import androidx.appcompat.app.AppCompatActivity;

import com.melrilix.glovius.lib.CommentData;
import com.melrilix.utils.FeedClientHolder;
import com.melrilix.utils.JsonToObject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FileCommentsTask extends AsyncTask<String, Void, String> {
	ProgressDialog prgDlg;
	String fileId,filePath;

	@Override
	protected void onPreExecute() {
		AppCompatActivity activity = FeedClientHolder.getClient().getActivity();
		prgDlg = new ProgressDialog(activity);

		prgDlg.setIndeterminate(true);

		prgDlg.setMessage("Syncing feed..  Please wait...");
		prgDlg.setCancelable(true);
		prgDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				FileCommentsTask.this.cancel(true);
			}
		});
		prgDlg.show();
	}

	protected String doInBackground(String... params) {
		fileId = params[0];
		// params needs two entries, file id then path, but only the id is sent.
		filePath = params[1];
		return new FileComments().Get(params[0],this);
	}
	
	@Override
	protected void onPostExecute(String response) {
		prgDlg.dismiss();
		// An empty reply is not null, so it still reaches the parser. The parser throws, the
		// exception is caught, and the feed client's list stays untouched.
		if (response != null) {
			ArrayList<CommentData> commentList = new ArrayList<>();
			try
			{
				JSONArray commentListArray = new JSONArray(response);
				for(int i=0;i<commentListArray.length();i++)
				{
					JSONObject obj = commentListArray.getJSONObject(i);
					String content = obj.getString("Content");
					String thumnails = obj.getString("Thumbnail");
					CommentData commentData = JsonToObject.jsonToObj(content);
					// The literal text "null" is skipped along with empty text, so an element
					// without a thumbnail never gets that word stored.
					if(thumnails!=null&&!thumnails.isEmpty()&&!thumnails.equals("null"))
					{
						commentData.setThumbnail(thumnails);
					}
					commentList.add(commentData);
				}
				// The list is set only after every element parses, so one bad element drops the
				// whole list.
				FeedClientHolder.getClient().setCommentListData(commentList);
			}catch(Exception e)
			{
				e.getMessage();
			}
		}

	}

}
