package com.dropbox.core.v2;

import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.v2.users.DbxUserUsersRequests;

/**
 * Stand-in for the Dropbox SDK's API client (see android.Auth): only the users requests.
 */
public class DbxClientV2 {

    private final DbxUserUsersRequests users;

    public DbxClientV2(DbxRequestConfig requestConfig, String accessToken) {
        if (requestConfig == null) {
            throw new IllegalArgumentException("requestConfig");
        }
        users = new DbxUserUsersRequests(accessToken);
    }

    public DbxUserUsersRequests users() {
        return users;
    }
}
