/*
 * Shows a cancellable wait dialog, fetches the current account with the given Dropbox client on a
 * background thread, then dismisses the dialog. On the main thread it reports either the account
 * or the caught DbxException to the callback.
 */
package com.melrilix.dropbox;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.users.FullAccount;
import com.melrilix.glovius.R;

/**
 * Async task to load the current Dropbox account.
 */
public class GetDropboxAccountTask extends AsyncTask<Void, Void, FullAccount> {

    private Context mContext;
    private final DbxClientV2 mDbxClient;
    private final Callback mCallback;
    /**
     * Written in doInBackground and read in onPostExecute. AsyncTask orders these two steps, so
     * the main thread sees the value.
     */
    private Exception mException;
    private ProgressDialog dialog;

    public interface Callback {
        void onComplete(FullAccount result);

        void onError(Exception e);
    }

    public GetDropboxAccountTask(DbxClientV2 dbxClient, Callback callback, Context context) {
        mDbxClient = dbxClient;
        mCallback = callback;
        mContext = context;
    }

    @Override
    protected void onPreExecute() {
        dialog = new ProgressDialog(mContext);
        dialog.setIndeterminate(true);
        dialog.setMessage(mContext.getResources().getString(R.string.pleasewait));
        dialog.setCancelable(true);
        // Cancelling the dialog cancels the task. AsyncTask then calls onCancelled instead of
        // onPostExecute, so the callback gets neither a result nor an error.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                cancel(true);
            }
        });

        dialog.show();

    }

    @Override
    protected void onPostExecute(FullAccount result) {
        super.onPostExecute(result);
        // Dismisses the dialog only if it is still showing.
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        // An exception wins over the result, which is null in that case.
        if (mException != null) {
            mCallback.onError(mException);
        } else {
            mCallback.onComplete(result);
        }
    }

    @Override
    protected FullAccount doInBackground(Void... params) {
        try {
            // Only DbxException is captured; any other exception escapes doInBackground.
            return mDbxClient.users().getCurrentAccount();
        } catch (DbxException e) {
            mException = e;
        }

        return null;
    }
}
