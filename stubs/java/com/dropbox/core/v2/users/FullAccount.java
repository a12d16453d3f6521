package com.dropbox.core.v2.users;

/**
 * Stand-in for the Dropbox SDK's account details (see android.Auth): the e-mail.
 */
public class FullAccount {

    private final String email;

    FullAccount(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }
}
