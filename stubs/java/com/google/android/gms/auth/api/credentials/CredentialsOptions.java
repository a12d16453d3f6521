package com.google.android.gms.auth.api.credentials;

/**
 * Stand-in for Smart Lock's client options (play-services-auth; see Credentials). The stand-in
 * saves without a dialog, so the option changes nothing.
 */
public class CredentialsOptions {

    public static final class Builder {
        public Builder forceEnableSaveDialog() {
            return this;
        }

        public CredentialsOptions build() {
            return new CredentialsOptions();
        }
    }
}
