/*
 * Shares a file in the background while a spinner dialog is shown, then reports the result on the
 * UI thread. params[0] is the file name and params[1] the file id, and a non-null params[2]
 * selects link sharing; both modes send the same request through ShareFile. In link mode any
 * non-null reply counts as success and is shown as the link through the viewer client. In email
 * mode success needs the reply to contain the file id, after which the activity is closed.
 */
package com.melrilix.cloud;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.geometric.glovius.R;
import com.melrilix.utils.EventTracker;
import com.melrilix.utils.ViewerClientHolder;

public class ShareFileTask extends AsyncTask<String, Void, Boolean> {

    /**
     * Set only in link mode; onPostExecute uses it being non-null to pick the link branch.
     */
    String linkToShare;
    private ProgressDialog progressDialog;
    Activity activity;
    String optionalComment;
    String listOfEmails;
    String fileType;
    /**
     * Set only when an email share succeeds, and it names the file in the toast.
     */
    String fileName = null;
    boolean isShareLink = false;

    public ShareFileTask(Activity activity, String optionalComment, String listOfEmails, String fileType) {
        this.activity = activity;
        this.optionalComment = optionalComment;
        this.listOfEmails = listOfEmails;
        this.fileType = fileType;
        progressDialog = new ProgressDialog(activity);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("Please wait");
        progressDialog.show();
        progressDialog.setProgressStyle(R.style.dialog_style);
    }

    @Override
    protected Boolean doInBackground(String... params) {
        String isSharableLink = params[2];
        if(isSharableLink != null) {
            isShareLink = true;
            linkToShare = new ShareFile().send(params[1], listOfEmails, optionalComment, this);
            if(linkToShare == null) {
                return false;
            }
            else {
                return true;
            }
        } else {
            String shareFileResponse = new ShareFile().send(params[1], listOfEmails, optionalComment, this);
            if(shareFileResponse == null) {
                return false;
            } else if(shareFileResponse.contains(params[1])) {
                fileName = params[0];
                return true;
            } else {
                return false;
            }
        }
    }

    @Override
    protected void onPostExecute(Boolean success) {
        progressDialog.dismiss();
        // A false result only dismisses the dialog; no message is shown.
        if (success) {
            if(linkToShare == null) {
                if(fileName != null && !fileName.isEmpty()) {
                    if(fileType!= null && fileType.equals("sample")) {
                        EventTracker.SendCustomAction("View_Sample_ShareEmail");
                    } else {
                        EventTracker.SendCustomAction("View_ShareEmail");
                    }
                    Toast.makeText(activity, fileName+" is shared", Toast.LENGTH_SHORT).show();
                    // isShareLink is false on this path, so a successful email share always closes
                    // the activity.
                    if(!isShareLink)
                        activity.finish();
                } else {
                    Toast.makeText(activity, activity.getResources().getString(R.string.somethingwentwrong), Toast.LENGTH_SHORT).show();
                }
            } else {
                // An empty reply in link mode counts as success in doInBackground but is reported
                // here as an error through the viewer client's activity.
                if(!linkToShare.isEmpty()) {
                    if(fileType!= null && fileType.equals("sample")) {
                        EventTracker.SendCustomAction("View_Sample_ShareLink");
                    } else {
                        EventTracker.SendCustomAction("View_ShareLink");
                    }
                    ViewerClientHolder.getClient().update(ViewerClientHolder.getClient().getActivity().getString(R.string.sharevialink), linkToShare);
                    // On this path isShareLink is always true, so the activity stays open after
                    // the link is shown.
                    if(!isShareLink)
                        activity.finish();
                } else {
                    Toast.makeText(ViewerClientHolder.getClient().getActivity(), ViewerClientHolder.getClient().getActivity().getString(R.string.somethingwentwrong), Toast.LENGTH_SHORT)
                            .show();
                }
            }
        }
    }
}
