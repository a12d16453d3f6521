package com.dropbox.core.android;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the Dropbox SDK's sign-in screen (see Auth): signs in and closes at once.
 */
public class AuthActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Auth.signIn();
        finish();
    }
}
