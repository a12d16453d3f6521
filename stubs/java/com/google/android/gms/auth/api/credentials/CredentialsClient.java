package com.google.android.gms.auth.api.credentials;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Stand-in for Smart Lock's client (play-services-auth): save keeps one password credential in the
 * SharedPreferences file "smartlock_credentials"; request returns it, or fails with SIGN_IN_REQUIRED
 * when none is saved or passwords were not asked for.
 */
public class CredentialsClient {

    private static final String PREFS = "smartlock_credentials";
    private final SharedPreferences prefs;

    CredentialsClient(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public Task<Void> save(Credential credential) {
        prefs.edit().putString("id", credential.getId()).putString("password", credential.getPassword()).apply();
        return Tasks.forResult(null);
    }

    public Task<CredentialRequestResponse> request(CredentialRequest request) {
        String id = prefs.getString("id", null);
        if (!request.passwordLoginSupported || id == null) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
        }
        return Tasks.forResult(new CredentialRequestResponse(new Credential(id, prefs.getString("password", null))));
    }
}
