package com.dropbox.core;

/**
 * Stand-in for the Dropbox SDK's request settings (the app only signs in to Dropbox and reads the
 * account e-mail; see android.Auth): the client identifier.
 */
public class DbxRequestConfig {

    public DbxRequestConfig(String clientIdentifier) {
        if (clientIdentifier == null) {
            throw new IllegalArgumentException("clientIdentifier");
        }
    }
}
