/*
 * Keeps only the password-login flag, which CredentialsClient.request checks.
 */
package com.google.android.gms.auth.api.credentials;

/**
 * Stand-in for Smart Lock's credential request (play-services-auth; see Credentials).
 */
public class CredentialRequest {

    final boolean passwordLoginSupported;

    CredentialRequest(boolean passwordLoginSupported) {
        this.passwordLoginSupported = passwordLoginSupported;
    }

    public static final class Builder {
        private boolean passwordLoginSupported;

        public Builder setPasswordLoginSupported(boolean supported) {
            passwordLoginSupported = supported;
            return this;
        }

        public CredentialRequest build() {
            return new CredentialRequest(passwordLoginSupported);
        }
    }
}
