package com.google.android.gms.auth.api.credentials;

import android.app.Activity;

/**
 * Stand-in for Smart Lock for Passwords (play-services-auth), which keeps credentials in the Play
 * services app. This one keeps them in the app's own SharedPreferences (see CredentialsClient).
 */
public final class Credentials {

    private Credentials() {
    }

    public static CredentialsClient getClient(Activity activity, CredentialsOptions options) {
        return new CredentialsClient(activity);
    }
}
