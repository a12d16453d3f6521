package com.dropbox.core.v2.users;

import android.util.Base64;

import com.dropbox.core.DbxException;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the Dropbox SDK's users requests (see android.Auth): reads the signed-in account from
 * the access token.
 */
public class DbxUserUsersRequests {

    private final String accessToken;

    public DbxUserUsersRequests(String accessToken) {
        this.accessToken = accessToken;
    }

    public FullAccount getCurrentAccount() throws DbxException {
        try {
            String json = new String(Base64.decode(accessToken, Base64.URL_SAFE), StandardCharsets.UTF_8);
            return new FullAccount(new JSONObject(json).getString("email"));
        } catch (RuntimeException | JSONException e) {
            throw new DbxException("invalid_access_token");
        }
    }
}
