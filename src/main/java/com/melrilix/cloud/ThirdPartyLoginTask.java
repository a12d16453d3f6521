/*
 * Logs in with a third-party token in the background behind a non-cancelable dialog, then acts on
 * the server reply. params[0] is the email, params[1] the service name and params[2] the token. A
 * 36-character reply is taken as the user id: it and the email are stored, follow-up tasks start,
 * and the calling activity is closed, so the context must be an Activity. The handshake marker
 * string triggers an update prompt, and any other reply gives a login-failure toast.
 */
package com.melrilix.cloud;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.geometric.glovius.R;
import com.melrilix.glovius.lib.RegisterDeviceToNotificationHubTask;
import com.melrilix.utils.EventTracker;
import com.melrilix.utils.FileListClientHolder;
import com.melrilix.utils.UserCredentials;

public class ThirdPartyLoginTask extends AsyncTask<String, Void, String> {
    private ProgressDialog dialog;
    Context mContext;
    String email;
    String uploadFilePath;

    public ThirdPartyLoginTask(Context context, String uploadfile) {
        mContext = context;
        uploadFilePath = uploadfile;
    }

    @Override
    protected void onPreExecute() {
        dialog = new ProgressDialog(mContext);
        dialog.setMessage(mContext.getResources().getString(R.string.logginginplswait));
        dialog.setCancelable(false);
        dialog.show();
    }

    @Override
    protected String doInBackground(String... params) {
        ThirdPartyLogin thirdPartyLogin = new ThirdPartyLogin();
        String logInServiceName = params[1];
        email = params[0];
        String tokenId = params[2];
        return thirdPartyLogin.sendTokenId(logInServiceName, tokenId, this);
    }

    @Override
    protected void onPostExecute(String result) {
        dialog.dismiss();

        // The marker is compared against a string resource from the file list client's activity,
        // so that client must be set before this runs.
        if (FileListClientHolder.getClient().getActivity().getString(R.string.sslexception).equals(result)) {
            Toast.makeText(FileListClientHolder.getClient().getActivity(), FileListClientHolder.getClient().getActivity().getResources().getString(R.string.updateapp), Toast.LENGTH_SHORT)
                    .show();
        } else {
            if (result != null && !result.isEmpty()) {
                // A 36 character response is the user id
                if (result.length() == 36) {
                    UserCredentials userCredentials = new UserCredentials();
                    userCredentials.storeId(result);
                    userCredentials.storeEmail(email);
                    userCredentials.setMeasureUnit(FileListClientHolder.getClient().getActivity().getString(R.string.documentunit));
                    // Starts after the id and email are stored; SendTokenTask reads the email
                    // through UserCredentials, as does the notification registration below.
                    new SendTokenTask().execute();
                    ((Activity) mContext).finish();
                    FileListClientHolder.getClient().checkForPermission();
                    // A pending local file upload is handed to the file list client only after
                    // login succeeds.
                    if(uploadFilePath != null)
                        FileListClientHolder.getClient().updateUI("uploadlocalfile", uploadFilePath);
                    EventTracker.SendCustomAction("App_GoogleSignIn");
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.loginsuccessful), Toast.LENGTH_SHORT).show();
                    new RegisterDeviceToNotificationHubTask().execute(userCredentials.getEmail());
                } else {
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.loginfail), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(mContext, mContext.getResources().getString(R.string.loginfail), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
