package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for Google Sign-In's client (play-services-auth; see GoogleSignIn). The sign-in intent
 * carries the account that the setting names; the screen it opens hands it back as its result.
 */
public class GoogleSignInClient {

    private final Activity activity;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Activity activity, GoogleSignInOptions options) {
        this.activity = activity;
        this.options = options;
    }

    public Intent getSignInIntent() {
        Intent intent = new Intent(GoogleSignIn.ACTION_SIGN_IN).setPackage(activity.getPackageName());
        String email = System.getProperty(GoogleSignIn.ACCOUNT_PROPERTY);
        if (email != null && !email.isEmpty()) {
            intent.putExtra(GoogleSignIn.EXTRA_EMAIL, options.requestEmail ? email : null);
            if (options.serverClientId != null) {
                intent.putExtra(GoogleSignIn.EXTRA_ID_TOKEN, GoogleSignIn.idToken(email));
            }
        }
        return intent;
    }

    public Task<Void> signOut() {
        return Tasks.forResult(null);
    }
}
