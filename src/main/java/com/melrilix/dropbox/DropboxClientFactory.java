package com.melrilix.dropbox;

import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.v2.DbxClientV2;

public class DropboxClientFactory {

    private static DbxClientV2 sDbxClient;

    /**
     * Only the first call creates the client. Later calls ignore their token, even if it differs.
     */
    public static void init(String accessToken) {
        if (sDbxClient == null) {
            // Create Dropbox client
            DbxRequestConfig requestConfig = DbxRequestConfigFactory.getRequestConfig();
            sDbxClient = new DbxClientV2(requestConfig, accessToken);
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
