package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for Google Sign-In (play-services-auth), which needs the Play services app and Google's
 * servers. It signs in the account named by the system property "google.account" (an e-mail).
 *
 * ID token format (read by the replacement cloud server at api/thirdpartyLogin): the URL-safe
 * Base64 (no padding, no line breaks) of the UTF-8 JSON object {"email":"<address>"}.
 */
public final class GoogleSignIn {

    public static final String ACCOUNT_PROPERTY = "google.account";
    static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    static final String EXTRA_EMAIL = "email";
    static final String EXTRA_ID_TOKEN = "idToken";
    /** CommonStatusCodes-style code Google Sign-In gives when the user backs out. */
    private static final int SIGN_IN_CANCELLED = 12501;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity, options);
    }

    /** The sign-in screen's result: the account it carries, or a cancelled sign-in. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || (data.getStringExtra(EXTRA_EMAIL) == null && data.getStringExtra(EXTRA_ID_TOKEN) == null)) {
            return Tasks.forException(new ApiException(new Status(SIGN_IN_CANCELLED)));
        }
        return Tasks.forResult(new GoogleSignInAccount(data.getStringExtra(EXTRA_EMAIL), data.getStringExtra(EXTRA_ID_TOKEN)));
    }

    static String idToken(String email) {
        try {
            byte[] json = new JSONObject().put("email", email).toString().getBytes(StandardCharsets.UTF_8);
            return Base64.encodeToString(json, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
