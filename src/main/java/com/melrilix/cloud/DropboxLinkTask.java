/*
 * Links the signed-in user to Dropbox by sending the email, Dropbox access token and Dropbox user
 * id to the service, with a cancelable progress dialog shown meanwhile. A reply of exactly 36
 * characters is stored as the user id, together with the token and Dropbox id, before switching to
 * the Dropbox file list. An empty reply or one of any other length shows an error toast.
 */
package com.melrilix.cloud;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.geometric.glovius.R;
import com.melrilix.utils.EventTracker;
import com.melrilix.utils.FileListClientHolder;
import com.melrilix.utils.UserCredentials;

public class DropboxLinkTask extends AsyncTask<String, Void, String> {

    private ProgressDialog dialog;
    final Activity activity = FileListClientHolder.getClient().getActivity();
    /**
     * Kept in fields because onPostExecute stores the token and Dropbox id after a successful
     * reply.
     */
    String email, accessToken,dbxId;

    @Override
    protected String doInBackground(String... params) {
        email = params[0];
        accessToken = params[1];
        dbxId =params[2];
        DropboxLogin dropboxLogin = new DropboxLogin();
        return dropboxLogin.login(email, accessToken,dbxId, DropboxLinkTask.this);
    }

    @Override
    protected void onPreExecute() {
        dialog = new ProgressDialog(activity);
        dialog.setIndeterminate(true);
        dialog.setMessage(activity.getResources().getString(R.string.pleasewait));
        dialog.setCancelable(true);
        final DropboxLinkTask linkTask = this;
        // Cancelling the dialog cancels the task with interruption allowed. AsyncTask then runs
        // onCancelled instead of onPostExecute, so no credentials are stored.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                linkTask.cancel(true);
            }
        });
        dialog.show();
    }

    @Override
    protected void onPostExecute(String response) {

        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        if(TextUtils.isEmpty(response)){
            Toast.makeText(activity, activity.getResources().getString(R.string.somethingwentwrong), Toast.LENGTH_SHORT).show();
        }else if(response.length() == 36) {
            UserCredentials userCredentials =new UserCredentials();
            userCredentials.storeId(response);
            userCredentials.setDbxAccesstoken(accessToken);
            userCredentials.setDbxUserId(dbxId);
            userCredentials.setIsConnectedToDropbox(true);

            FileListClientHolder.getClient().switchFragments("Dropbox_FileList_Fragment");
            FileListClientHolder.getClient().updateUI(activity.getString(R.string.navigationview),null);
            EventTracker.SendCustomAction("App_ConnectDropbox");
            Toast.makeText(activity, activity.getResources().getString(R.string.connecttodropboxsuccess), Toast.LENGTH_SHORT).show();
        }else{
            Toast.makeText(activity, activity.getResources().getString(R.string.somethingwentwrong), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }
}
