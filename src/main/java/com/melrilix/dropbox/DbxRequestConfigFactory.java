package com.melrilix.dropbox;

import com.dropbox.core.DbxRequestConfig;

/**
 * Holds the one request config that every Dropbox client is built with.
 */
public class DbxRequestConfigFactory {

    private static DbxRequestConfig sDbxRequestConfig;

    public static DbxRequestConfig getRequestConfig() {
        if (sDbxRequestConfig == null) {
            sDbxRequestConfig = new DbxRequestConfig("android-viewer");
        }
        return sDbxRequestConfig;
    }
}
