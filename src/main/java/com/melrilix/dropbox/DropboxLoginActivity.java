/*
 * Obtains a Dropbox OAuth token and user id and returns them to the caller with result code 2,
 * adding the account email when the caller passed none. The state is kept in static fields so it
 * survives the trip to the sign-in screen. onCreate starts OAuth unless a token and id are already
 * held, and onRestart reads the token and id once the user comes back. onResume then either
 * fetches the email and finishes, or finishes with no result when sign-in gave no token.
 */
package com.melrilix.dropbox;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.dropbox.core.android.Auth;
import com.dropbox.core.v2.users.FullAccount;
import com.melrilix.glovius.R;

public class DropboxLoginActivity extends AppCompatActivity {
    /**
     * Set from the caller's "email" extra. When it is present, the account lookup is skipped and
     * the result carries no email.
     */
    String email;
    public static String accessToken;
    public static String dbxID;
    public static boolean allowed;
    /**
     * 0 means no sign-in round trip has ended; 1 means one ended or was not needed. onResume acts
     * only on 1, and the exit paths set it back to 0.
     */
    public static int launchedOAuthValue = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getIntent().getExtras() != null){
            email = getIntent().getStringExtra("email");
        }
        if (accessToken == null || accessToken.isEmpty() || dbxID == null || dbxID.isEmpty()) {
            // Leaves this activity for the sign-in. On return, onRestart runs before onResume,
            // which is the order the checks below rely on.
            Auth.startOAuth2Authentication(this, getString(R.string.app_key));
        } else {
            launchedOAuthValue = 1;
            allowed = true;
        }
    }
    @Override
    protected void onRestart() {
        super.onRestart();
        launchedOAuthValue = 1;
        // allowed is set to true only when both values come back non-empty. Otherwise it keeps
        // whatever value it already had.
        accessToken = Auth.getOAuth2Token();
        dbxID = Auth.getUid();
        if (accessToken != null && !accessToken.isEmpty() && dbxID != null && !dbxID.isEmpty()) {
            allowed = true;
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // With a token and allowed set, the code goes on to the email step. When sign-in ran but
        // was not allowed, the activity finishes without calling setResult.
        if (launchedOAuthValue == 1 && allowed == true) {
            if (accessToken != null && !accessToken.isEmpty() && dbxID != null && !dbxID.isEmpty()) {
                if (allowed) getDropboxEmail();
            }
        }
        else if (launchedOAuthValue == 1 && allowed == false) {
            launchedOAuthValue = 0;
            allowed = false;
            finish();
        }
    }

    /**
     * Initialises the shared Dropbox client with the token before any call. With no caller email,
     * the account is fetched asynchronously; success returns token, id and email, and an error
     * returns only an "error" extra. Both use result code 2.
     */
    private void getDropboxEmail() {
        DropboxClientFactory.init(accessToken);
        // The callback runs later, so these copies make the result carry the values from when the
        // fetch started.
        final String finalAccessToken = accessToken;
        final String finalDbxID = dbxID;
        if (email == null || email.isEmpty()) {
            new GetDropboxAccountTask(DropboxClientFactory.getClient(), new GetDropboxAccountTask.Callback() {

                @Override
                public void onComplete(FullAccount result) {
                    String accountEmail = result.getEmail();
                    // An account with an empty email neither sets a result nor finishes, so the
                    // activity stays open.
                    if (accountEmail != null && !accountEmail.isEmpty()) {
                        allowed = false;
                        launchedOAuthValue = 0;
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("accesstoken", finalAccessToken);
                        returnIntent.putExtra("dbxid", finalDbxID);
                        returnIntent.putExtra("email", accountEmail);
                        setResult(2, returnIntent);
                        finish();
                    }
                }

                @Override
                public void onError(Exception e) {
                    allowed = false;
                    launchedOAuthValue = 0;
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra("error","error");
                    setResult(2, returnIntent);
                    finish();
                }
            }, getActivity()).execute();
        }
        else {
            allowed = false;
            launchedOAuthValue = 0;
            Intent returnIntent = new Intent();
            returnIntent.putExtra("accesstoken",accessToken);
            returnIntent.putExtra("dbxid",dbxID);
            setResult(2,returnIntent);
            finish();
        }
    }

    /**
     * Supplies this activity as the Context the account task uses for its progress dialog.
     */
    private DropboxLoginActivity getActivity() {
        return this;
    }
}
