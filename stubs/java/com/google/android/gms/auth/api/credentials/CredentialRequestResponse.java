package com.google.android.gms.auth.api.credentials;

/**
 * Stand-in for Smart Lock's answer to a request (play-services-auth; see Credentials).
 */
public class CredentialRequestResponse {

    private final Credential credential;

    CredentialRequestResponse(Credential credential) {
        this.credential = credential;
    }

    public Credential getCredential() {
        return credential;
    }
}
