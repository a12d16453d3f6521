/*
 * Drives the login screen through Google sign-in, password login with saving to Smart Lock, and
 * Dropbox sign-in, all against a RecordingServer, and checks what each sends and that the user
 * ends up signed in. The google.account and dropbox.account system properties set the account each
 * sign-in flow reports, and tearDown clears them after every test. setUp starts the list screen
 * first; the Dropbox tests use it later to run sign-out through resetData. Results of started
 * activities are passed back by hand through the shadow's receiveResult, since Robolectric runs no
 * other activity on its own.
 */
package com.melrilix.glovius;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.dropbox.core.android.AuthActivity;
import com.melrilix.dropbox.DropboxLoginActivity;
import com.melrilix.utils.UserCredentials;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

/** Signing in through the outside services' stand-ins: Google, Smart Lock, Dropbox. */
@RunWith(RobolectricTestRunner.class)
public class SignInServicesTest {

    /**
     * Returned as the reply body of the login paths and then expected as the stored user id.
     */
    private static final String USER_ID = "0123456789abcdef0123456789abcdef0123";
    private Application app;
    private RecordingServer server;
    private FileListActivity list;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new RecordingServer();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Kept for the Dropbox tests, which end each sign-in with the list screen's sign-out
        // reset.
        list = Robolectric.buildActivity(FileListActivity.class).setup().get();
        idle();
    }

    @After
    public void tearDown() {
        server.close();
        // Both properties are cleared so the next test starts with no account set.
        System.clearProperty("google.account");
        System.clearProperty("dropbox.account");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static LoginPage openLogin() {
        LoginPage login = Robolectric.buildActivity(LoginPage.class).setup().get();
        idle();
        return login;
    }

    @Test
    public void googleSignInSendsTheAccountsIdTokenAndLogsIn() {
        System.setProperty("google.account", "ann@example.com");
        server.replies.put("/api/thirdpartylogin", USER_ID);
        LoginPage login = openLogin();

        login.findViewById(R.id.google_sign_in).performClick();
        ShadowActivity.IntentForResult signIn = shadowOf(login).getNextStartedActivityForResult();
        // The started intent is handed back as the result data with RESULT_OK, completing the
        // Google flow.
        shadowOf(login).receiveResult(signIn.intent, LoginPage.RESULT_OK, signIn.intent);
        idle();

        Map<String, String> form = server.form("/api/thirdpartylogin");
        assertEquals("google", form.get("service"));
        // The token field is base64url; decoded, it is a JSON object holding only the account's
        // email.
        assertEquals("{\"email\":\"ann@example.com\"}",
                new String(Base64.getUrlDecoder().decode(form.get("token")), StandardCharsets.UTF_8));
        assertEquals(USER_ID, new UserCredentials().getId());
        assertEquals("ann@example.com", new UserCredentials().getEmail());
    }

    @Test
    public void passwordLoginIsSavedToSmartLockAndFillsTheNextSignIn() {
        server.replies.put("/api/login", USER_ID);
        LoginPage login = openLogin();
        ((EditText) login.findViewById(R.id.email)).setText("bob@example.com");
        ((EditText) login.findViewById(R.id.password)).setText("s3cret");

        login.findViewById(R.id.login_button).performClick();
        idle();
        assertEquals(USER_ID, new UserCredentials().getId());

        // A second login screen, opened with nothing typed, shows the saved email and password.
        LoginPage next = openLogin();
        assertEquals("bob@example.com", ((EditText) next.findViewById(R.id.email)).getText().toString());
        assertEquals("s3cret", ((EditText) next.findViewById(R.id.password)).getText().toString());
    }

    @Test
    public void dropboxSignInSendsTheAccountsEmailTokenAndId() {
        // Put once, so both passes of the loop get the same user id back.
        server.replies.put("/api/dropboxlogin", USER_ID);
        // The second person signs in on the same running app after the first has signed out.
        for (String account : new String[] {"cat@example.com", "dan@example.com"}) {
            System.setProperty("dropbox.account", account);
            LoginPage login = openLogin();

            login.findViewById(R.id.dropbox_sign_in).performClick();
            ShadowActivity.IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
            // The Dropbox activity is built from the intent LoginPage started for a result, as the
            // system would start it.
            ActivityController<DropboxLoginActivity> dropbox = Robolectric.buildActivity(DropboxLoginActivity.class, started.intent).setup();
            // Dropbox's sign-in screen opens over it, signs in and closes.
            Intent auth = shadowOf(dropbox.get()).getNextStartedActivity();
            assertEquals(AuthActivity.class.getName(), auth.getComponent().getClassName());
            Robolectric.buildActivity(AuthActivity.class, auth).setup();
            // The lifecycle the activity goes through when the auth screen opens over it and
            // closes; it is expected to finish on the resume, as asserted next.
            dropbox.pause().stop().restart().start().resume();
            idle();
            assertTrue(dropbox.get().isFinishing());
            // Hands Dropbox's result code and data back to LoginPage as its activity result.
            shadowOf(login).receiveResult(started.intent, shadowOf(dropbox.get()).getResultCode(), shadowOf(dropbox.get()).getResultIntent());
            idle();

            // lastIndexOf picks the request from this pass, so the second account is checked
            // against its own form.
            Map<String, String> form = server.forms.get(server.paths.lastIndexOf("/api/dropboxlogin"));
            assertEquals(account, form.get("email"));
            // dbxid must carry the dbid: prefix.
            assertTrue(form.get("dbxid").startsWith("dbid:"));
            assertEquals("{\"email\":\"" + account + "\"}",
                    new String(Base64.getUrlDecoder().decode(form.get("token")), StandardCharsets.UTF_8));
            assertEquals(USER_ID, new UserCredentials().getId());
            // Sign-out, as the Settings row ends it.
            new UserCredentials().logout();
            list.resetData(list.getString(R.string.logout));
            idle();
        }
    }

    @Test
    public void dropboxSignInStartedWithoutAnEmailReturnsTheAccountsEmail() {
        System.setProperty("dropbox.account", "cat@example.com");
        // The static token is cleared so this flow starts without one, whatever an earlier test
        // left.
        DropboxLoginActivity.accessToken = null;
        // The intent carries no email extra; the result intent must then contain the account's
        // email.
        ActivityController<DropboxLoginActivity> dropbox = Robolectric.buildActivity(DropboxLoginActivity.class,
                new Intent(app, DropboxLoginActivity.class)).setup();
        Robolectric.buildActivity(AuthActivity.class, shadowOf(dropbox.get()).getNextStartedActivity()).setup();
        dropbox.pause().stop().restart().start().resume();
        idle();
        assertEquals("cat@example.com", shadowOf(dropbox.get()).getResultIntent().getStringExtra("email"));
        // Sign-out drops the held token.
        list.resetData(list.getString(R.string.logout));
        idle();
    }
}
