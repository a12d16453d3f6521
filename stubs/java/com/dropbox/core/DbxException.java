package com.dropbox.core;

/**
 * Stand-in for the Dropbox SDK's error type (see android.Auth).
 */
public class DbxException extends Exception {

    public DbxException(String message) {
        super(message);
    }
}
