/*
 * Signs the user in by one of three routes: email and password, Dropbox, or Google. Email login
 * validates the fields and hands them to LoginTask, while Dropbox and Google start other
 * activities whose results return to onActivityResult under DROPBOX_SIGN_CODE or RC_SIGN_IN and go
 * on to DropboxLoginTask or ThirdPartyLoginTask. On start it also asks the shared credentials
 * client for a saved password to prefill the form, showing a chooser under RC_READ when the user
 * must pick one. An optional upload path from the launching intent is passed to each login task
 * and to the registration screen.
 */
package com.melrilix.glovius;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.melrilix.cloud.DropboxLoginTask;
import com.melrilix.cloud.LoginTask;
import com.melrilix.cloud.SendTokenTask;
import com.melrilix.cloud.ThirdPartyLoginTask;
import com.melrilix.dropbox.DropboxLoginActivity;
import com.melrilix.utils.EventTracker;
import com.melrilix.utils.FileListClientHolder;
import com.melrilix.utils.InternetTasksUtils;
import com.melrilix.utils.UserCredentials;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.CredentialRequest;
import com.google.android.gms.auth.api.credentials.CredentialRequestResponse;
import com.google.android.gms.auth.api.credentials.CredentialsClient;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public class LoginPage extends AppCompatActivity{
    CredentialsClient mCredentialsClient;
    /**
     * The activity itself, used as the Context for toasts and login tasks.
     */
    Context loginContext = this;
    /**
     * Stays null unless the launching intent carries an uploadfilepath extra.
     */
    String uploadFilePath;
    EditText userEmail;
    EditText passEdit;
    TextView register;
    Button signInWithDropbox;
    Button signInWithGoogle;
    GoogleSignInClient mGoogleSignInClient;
    Task<GoogleSignInAccount> task;
    UserCredentials credentials = new UserCredentials();
    /**
     * Stops a second credential chooser from being started while one is showing; set once a
     * resolution starts and cleared when the RC_READ result arrives.
     */
    private boolean mIsResolving = false;
    /**
     * These request codes are case labels in the same switch as
     * FileListActivity.DROPBOX_SIGN_CODE, so all three must differ.
     */
    private static final int RC_SIGN_IN = 1000;
    private static final int RC_READ = 1001;
    private LoginPageReceiver loginReceiver = null;
    /**
     * Broadcast actions handled by LoginPageReceiver: Dropbox success, denied access, Dropbox
     * failure, and a request to unregister the receiver.
     */
    public static final String ACTION_ACCESS_DENIED_DROPBOX = "com.melrilix.glovius.ACTION_ACCESS_DENIED_DROPBOX";
    public static final String ACTION_SUCCESS = "com.melrilix.glovius.ACTION_SUCCESS";
    public static final String ACTION_EXCEPTION_DROPBOX = "com.melrilix.glovius.ACTION_EXCEPTION_DROPBOX";
    public static final String ACTION_UNREGISTER = "com.melrilix.glovius.ACTION_UNREGISTER";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_page);
        // A boolean resource decides, per device configuration, whether rotation is locked to
        // portrait.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        EventTracker.SendCustomFirebaseScreen("LoginScreen");

        // All view wiring and the credential request happen in create, which works on this
        // activity's own intent and views.
        create(this);
    }

    public void create(Activity activity){
        Bundle params = getIntent().getExtras();
        if (params != null)
        {
            uploadFilePath = params.getString("uploadfilepath",null);
        }
        // A stored email prefills the field and moves focus to the password, so only the password
        // needs typing; otherwise focus starts on the email field.
        String cachedEmail = credentials.getCachedEmail();
        userEmail = (EditText) findViewById(R.id.email);
        passEdit = (EditText) findViewById(R.id.password);
        if(!cachedEmail.isEmpty()) {
            userEmail.setText(cachedEmail);
            passEdit.requestFocus();
        }
        else {
            userEmail.requestFocus();
        }
        Button loginButton = (Button) findViewById(R.id.login_button);
        loginButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Validation runs before the network check, so field errors are shown even when
            // offline, but the task starts only when both checks pass.
            boolean dataVerification = checkifvaliddata(userEmail, passEdit);
            if(InternetTasksUtils.isNetworkAvailable()) {
                if (dataVerification) {
                    LoginTask loginService = new LoginTask(loginContext, uploadFilePath);
                    loginService.execute(userEmail.getText().toString(), passEdit.getText().toString());
                    // The email is stored as soon as the login task is started, before its result
                    // is known.
                    credentials.storeEmail(userEmail.getText().toString());
                }
            }
            else {
                Toast.makeText(loginContext, getResources().getString(R.string.noconnection), Toast.LENGTH_SHORT).show();
            }
        }
        });
        register = (TextView) findViewById(R.id.register);
        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Registration replaces this screen: the upload path goes along and this activity
                // finishes, so back does not return here.
                Intent openRegistrationPage = new Intent(LoginPage.this, RegistrationActivityNative.class);
                openRegistrationPage.putExtra("uploadfilepath", uploadFilePath);
                startActivity(openRegistrationPage);
                finish();
            }
        });
        signInWithDropbox = (Button) findViewById(R.id.dropbox_sign_in);
        signInWithDropbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(InternetTasksUtils.isNetworkAvailable()) {
                    // Stored Dropbox data is cleared before a fresh login. The result comes back
                    // under FileListActivity.DROPBOX_SIGN_CODE in onActivityResult.
                    credentials.clearDropboxData();
                    Intent dropboxLoginIntent = new Intent(getActivity(), DropboxLoginActivity.class);
                    dropboxLoginIntent.putExtra("email", credentials.getEmail());
                    startActivityForResult(dropboxLoginIntent, FileListActivity.DROPBOX_SIGN_CODE);
                }
                else {
                    Toast.makeText(getActivity(), "No internet connection", Toast.LENGTH_SHORT).show();
                }
            }
        });
        signInWithGoogle = (Button) findViewById(R.id.google_sign_in);
        signInWithGoogle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GoogleSignIn();
            }
        });
        // The credentials client is taken from the shared file-list client, which must therefore
        // be available before this screen is created.
        mCredentialsClient = FileListClientHolder.getClient().getCredentialClient();
        requestCredentials();

    }
    /**
     * Asks for saved password credentials. On success the form is filled directly; a
     * ResolvableApiException means the user must choose or confirm, so its UI is started under
     * RC_READ; any other failure is ignored and the form stays as it is.
     */
    private void requestCredentials() {
        CredentialRequest request = new CredentialRequest.Builder()
                .setPasswordLoginSupported(true)
                .build();

        mCredentialsClient.request(request).addOnCompleteListener(
                new OnCompleteListener<CredentialRequestResponse>() {
                    @Override
                    public void onComplete(@NonNull Task<CredentialRequestResponse> task) {
                        if (task.isSuccessful()) {
                            processRetrievedCredential(task.getResult().getCredential());
                            return;
                        }

                        Exception e = task.getException();
                        if (e instanceof ResolvableApiException) {
                            resolveResult((ResolvableApiException) e, RC_READ);
                        }

                    }
                });
    }
    /**
     * Starts at most one resolution at a time. The flag is set only after the start succeeds, so a
     * SendIntentException leaves it false and a later request may try again.
     */
    private void resolveResult(ResolvableApiException rae, int requestCode) {
        if (mIsResolving) {
            return;
        }
        try {
            rae.startResolutionForResult(this, requestCode);
            mIsResolving = true;
        } catch (IntentSender.SendIntentException e) {

        }
    }

    /**
     * Replaces both fields with the credential's id and password, overwriting any cached email
     * shown earlier.
     */
    private void processRetrievedCredential(Credential credential) {
            userEmail.setText(credential.getId());
            passEdit.setText(credential.getPassword());
    }
    /**
     * Launches Google sign-in with the client held by the file-list client; the result comes back
     * under RC_SIGN_IN.
     */
    private void GoogleSignIn(){
        mGoogleSignInClient = FileListClientHolder.getClient().getGoogleSignInClient();
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    public boolean checkifvaliddata(EditText userEmail, EditText passEdit){
        String email = userEmail.getText().toString();
        String pass = passEdit.getText().toString();
        if(email.length()==0){
            userEmail.setError("Please enter valid email");
            return false;
        }
        if(pass.length()==0){
            passEdit.setError("Please enter password");
            return false;
        }

        if(!Patterns.EMAIL_ADDRESS.matcher(email).matches()){
            Toast.makeText(loginContext, getResources().getString(R.string.loginfailmessage), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }
@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code is checked only for RC_READ; the other two cases act on the returned
        // data alone.
        switch(requestCode){
            case FileListActivity.DROPBOX_SIGN_CODE:
                // An "error" extra equal to "error" only shows a toast; the code goes on to read
                // the token extras regardless.
                if(data != null){
                    String error = data.getStringExtra("error");
                    if((error != null) && !error.isEmpty()) {
                        if(error.equals("error")) {
                            Toast.makeText(getActivity(), getString(R.string.somethingwentwrong), Toast.LENGTH_SHORT).show();
                        }

                    }
                    String token = data.getStringExtra("accesstoken");
                    String owner_id = data.getStringExtra("dbxid");
                    String email = data.getStringExtra("email");

                    // DropboxLoginTask starts only when the access token, dbxid and email are all
                    // present and non-empty; if any is missing, nothing further happens.
                    if(token != null && owner_id != null) {
                        if(!token.isEmpty() && !owner_id.isEmpty()) {
                            if (email != null && !email.isEmpty()) {
                                if (email != null && !email.isEmpty()) {
                                    DropboxLoginTask dropboxLogin = new DropboxLoginTask(loginContext, uploadFilePath);
                                    dropboxLogin.execute(email, token, owner_id);
                                }
                            }
                        }
                    }
                }
                break;
            case RC_SIGN_IN:
                // The returned intent is turned into a task that handleSignInResult reads.
                task = GoogleSignIn.getSignedInAccountFromIntent(data);
                handleSignInResult(task);
                break;
            case RC_READ:
                // Only an OK result carries a chosen credential; the flag is cleared in every case
                // so a later request can show the chooser again.
                if (resultCode == RESULT_OK) {
                    Credential credential = data.getParcelableExtra(Credential.EXTRA_KEY);
                    processRetrievedCredential(credential);
                }
                mIsResolving = false;
                break;
        }

}
    /**
     * getResult rethrows a failed sign-in as ApiException, which is caught with no action, so a
     * failed Google sign-in leaves the screen unchanged.
     */
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            updateUI(account.getEmail(), account.getIdToken());
        } catch (ApiException e) {
        }
    }
    /**
     * Starts the third-party login with provider "google" when either the email or the ID token is
     * non-empty.
     */
    private void updateUI(String account, String idToken) {
        if (!account.isEmpty() || !idToken.isEmpty()) {
            ThirdPartyLoginTask loginService = new ThirdPartyLoginTask(getActivity(), uploadFilePath);
            loginService.execute(account, "google", idToken);
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != loginReceiver) {
            unregisterReceiver(loginReceiver);
        }
    }

    /**
     * Gives the anonymous listeners a typed reference to this activity.
     */
    private LoginPage getActivity() {
        return this;
    }

    /**
     * Acts on login broadcasts by action. On success it stores the measure unit from resources,
     * triggers a permission check, asks the file-list client to upload the local file when an
     * upload path was given, starts SendTokenTask and closes this screen. Denied access and
     * failures only show toasts, and ACTION_UNREGISTER detaches the receiver.
     */
    private class LoginPageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals(ACTION_SUCCESS)) {
                Toast.makeText(loginContext, getString(R.string.dropboxloginsuccessful), Toast.LENGTH_SHORT).show();
                EventTracker.SendCustomAction("App_DropboxSignIn");
                credentials.setMeasureUnit(getString(R.string.documentunit));
                FileListClientHolder.getClient().checkForPermission();
                if(uploadFilePath != null){
                    FileListClientHolder.getClient().updateUI("uploadlocalfile",uploadFilePath);
                }
                new SendTokenTask().execute();
                finish();
            }
            if (intent.getAction().equals(ACTION_ACCESS_DENIED_DROPBOX)) {

                Toast.makeText(loginContext,getString(R.string.registerfail),Toast.LENGTH_SHORT).show();

            }
            if(intent.getAction().equals(ACTION_EXCEPTION_DROPBOX))
            {
                Toast.makeText(loginContext,getString(R.string.somethingwentwrong),Toast.LENGTH_SHORT).show();
            }
            if (intent.getAction().equals(ACTION_UNREGISTER)) {
                if (null != loginReceiver) {
                    unregisterReceiver(loginReceiver);
                }
            }
        }
    }

}
