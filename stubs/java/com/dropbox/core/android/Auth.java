package com.dropbox.core.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Stand-in for the Dropbox SDK's Android sign-in (Dropbox's OAuth pages and servers are outside
 * services). startOAuth2Authentication opens AuthActivity, which signs in the account named by the
 * system property "dropbox.account" (an e-mail) and closes; getOAuth2Token and getUid then give that
 * sign-in's token and user id, or null when no account is set.
 *
 * Access token format (DbxClientV2 reads the account from it; the replacement cloud server may too):
 * the URL-safe Base64 (no padding, no line breaks) of the UTF-8 JSON object {"email":"<address>"}.
 * The user id is "dbid:" followed by a UUID derived from the e-mail.
 */
public final class Auth {

    public static final String ACCOUNT_PROPERTY = "dropbox.account";
    static final String EXTRA_APP_KEY = "app_key";

    static String token;
    static String uid;

    private Auth() {
    }

    public static void startOAuth2Authentication(Context context, String appKey) {
        if (appKey == null || appKey.isEmpty()) {
            throw new IllegalArgumentException("appKey");
        }
        token = null;
        uid = null;
        Intent intent = new Intent(context, AuthActivity.class).putExtra(EXTRA_APP_KEY, appKey);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static String getOAuth2Token() {
        return token;
    }

    public static String getUid() {
        return uid;
    }

    /** Signs in the account the setting names; called by AuthActivity. */
    static void signIn() {
        String email = System.getProperty(ACCOUNT_PROPERTY);
        if (email == null || email.isEmpty()) {
            return;
        }
        try {
            byte[] json = new JSONObject().put("email", email).toString().getBytes(StandardCharsets.UTF_8);
            token = Base64.encodeToString(json, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        uid = "dbid:" + UUID.nameUUIDFromBytes(email.getBytes(StandardCharsets.UTF_8));
    }
}
