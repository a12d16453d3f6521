package com.melrilix.dropbox;

import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.v2.DbxClientV2;

public class DropboxClientFactory {

    private static DbxClientV2 sDbxClient;
    private static String sAccessToken;

    /**
     * The first call creates the client. Later calls keep it unless their token differs, as it
     * does when another account signs in.
     */
    public static void init(String accessToken) {
        if (sDbxClient == null || !accessToken.equals(sAccessToken)) {
            // Create Dropbox client
            DbxRequestConfig requestConfig = DbxRequestConfigFactory.getRequestConfig();
            sDbxClient = new DbxClientV2(requestConfig, accessToken);
            sAccessToken = accessToken;
        }
    }

    /**
     * Throws until init has been called once.
     */
    public static DbxClientV2 getClient() {
        if (sDbxClient == null) {
            throw new IllegalStateException("Client not initialized.");
        }
        return sDbxClient;
    }
}
