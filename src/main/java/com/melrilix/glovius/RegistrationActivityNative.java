/*
 * Creates an account from typed name, email and password, or signs in through Dropbox or Google,
 * and hands each path to a background task. For email sign-up, register first copies the trimmed
 * fields into the s* strings through initialize. validate then checks them, and only if every
 * check passes does registerationSuccess pick a country code and run RegisterTask. The Dropbox and
 * Google buttons start activities for a result, and onActivityResult tells them apart by request
 * code. It then forwards the returned tokens to DropboxLoginTask or ThirdPartyLoginTask. Every
 * task receives uploadFilePath, taken from the launching intent.
 */
package com.melrilix.glovius;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.melrilix.cloud.DropboxLoginTask;
import com.melrilix.cloud.RegisterTask;
import com.melrilix.cloud.SendTokenTask;
import com.melrilix.cloud.ThirdPartyLoginTask;
import com.melrilix.dropbox.DropboxLoginActivity;
import com.melrilix.utils.EventTracker;
import com.melrilix.utils.FileListClientHolder;
import com.melrilix.utils.InternetTasksUtils;
import com.melrilix.utils.UserCredentials;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

import java.util.Locale;

public class RegistrationActivityNative extends AppCompatActivity {

	EditText fname;
	EditText lname;
	EditText email;
	EditText password;
	EditText confirmPassword;

	Button register;
	Button signInWithDropbox;
	Button signInWithGoogle;

	Toolbar toolbar;
	/**
	 * Cleared of Dropbox data before each Dropbox login and used to supply the email passed to
	 * that login screen.
	 */
	UserCredentials credentials = new UserCredentials();
	GoogleSignInClient mGoogleSignInClient;
    String uploadFilePath;
    Task<GoogleSignInAccount> task;

	/**
	 * Intent actions that RegisterReceiver compares against.
	 */
	public static final String ACTION_SUCCESS = "com.melrilix.glovius.ACTION_SUCCESS";
	public static final String ACTION_ACCESS_DENIED_DROPBOX = "com.melrilix.glovius.ACTION_ACCESS_DENIED_DROPBOX";
	public static final String ACTION_EXCEPTION_DROPBOX = "com.melrilix.glovius.ACTION_EXCEPTION_DROPBOX";
	public static final String ACTION_UNREGISTER = "com.melrilix.glovius.ACTION_UNREGISTER";

	/**
	 * Must differ from FileListActivity.DROPBOX_SIGN_CODE, used for the Dropbox login.
	 */
	private static final int RC_SIGN_IN = 1000;
	private RegisterReceiver registerReceiver = null;
	/**
	 * Filled by initialize and read by validate and registerationSuccess, so initialize must run
	 * before either of them.
	 */
	String sFname ;
	String sLname ;
	String sEmail ;
	String sPassword ;
	String sConfirmPassword ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_registration_native);

		setToolbar();

		setupUIElements();

        // uploadFilePath stays null when there are no extras or no "uploadfilepath" key, and null
        // is what the tasks and the receiver then receive.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            uploadFilePath = extras.getString("uploadfilepath", null);
        }

	}

	//Cache reference of created UI elements
	private void setupUIElements() {
		fname = (EditText) findViewById(R.id.fname);
		lname = (EditText) findViewById(R.id.lname);
		email = (EditText) findViewById(R.id.email);
		password = (EditText) findViewById(R.id.password);
		confirmPassword = (EditText) findViewById(R.id.confirmpassword);
		register = (Button) findViewById(R.id.register);
		register.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				register();
			}
		});

		signInWithDropbox = (Button) findViewById(R.id.dropbox_sign_in);
		signInWithDropbox.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// The network check comes first, so a press while offline shows a toast and leaves
				// the stored Dropbox data untouched.
				if(InternetTasksUtils.isNetworkAvailable()) {
					credentials.clearDropboxData();

					Intent intent = new Intent(getActivity(), DropboxLoginActivity.class);
					intent.putExtra("email", credentials.getEmail());
					// The result comes back to onActivityResult under this same request code.
					startActivityForResult(intent, FileListActivity.DROPBOX_SIGN_CODE);
				} else {
					Toast.makeText(RegistrationActivityNative.this.getActivity(), "No internet connection", Toast.LENGTH_SHORT).show();
				}
			}
		});

		signInWithGoogle = findViewById(R.id.google_sign_in);
		signInWithGoogle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				GoogleSignIn();
			}
		});
	}

	private void GoogleSignIn() {

		//request signed in user
		mGoogleSignInClient = FileListClientHolder.getClient().getGoogleSignInClient();
		Intent signInIntent = mGoogleSignInClient.getSignInIntent();

		RegistrationActivityNative.this.startActivityForResult(signInIntent, RC_SIGN_IN);
	}

	//Fetch access token and get user credential with which app is authorized by user
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Result of the Dropbox login activity started with FileListActivity.DROPBOX_SIGN_CODE.
		if(requestCode == FileListActivity.DROPBOX_SIGN_CODE){
			// A null result is ignored. An "error" extra only shows a toast when its value is
			// exactly "error", and the token checks still run after it.
			if (data != null) {
				String error = data.getStringExtra("error");
				if(error != null) {
					if(!error.isEmpty()) {
						if (error.equals("error")) {
							Toast.makeText(getActivity(), getString(R.string.somethingwentwrong), Toast.LENGTH_SHORT).show();
						}
					}
				}

				String accessToken = data.getStringExtra("accesstoken");
				String dropboxID = data.getStringExtra("dbxid");
				String fetchedEmail = data.getStringExtra("email");

				// The login task runs only when the access token, the Dropbox id and the email are
				// all non-null and non-empty.
				if(accessToken != null && dropboxID != null && !accessToken.isEmpty() && !dropboxID.isEmpty() && fetchedEmail != null && !fetchedEmail.isEmpty()) {
					if(fetchedEmail != null && !fetchedEmail.isEmpty()) {
						new DropboxLoginTask(getActivity(), uploadFilePath).execute(fetchedEmail, accessToken, dropboxID);
					}

				}

			}
			// The early return keeps a Dropbox result from reaching the Google branch below.
			return;
		}

		if(requestCode == RC_SIGN_IN) {
	        // The returned task is kept in the field, and any sign-in failure surfaces as an
	        // ApiException in handleSignInResult.
	        task = GoogleSignIn.getSignedInAccountFromIntent(data);

	        handleSignInResult(task);

		}
	}

	//Handle signed in task
	private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
		try {
			// getResult throws ApiException when sign-in failed. That exception is caught here, so
			// no login task is started and the user is not shown a message.
			GoogleSignInAccount account = completedTask.getResult(ApiException.class);

			updateUI( account.getEmail(), account.getIdToken() );

		} catch (ApiException e) {
			// The ApiException status code indicates the detailed failure reason.
			e.getMessage();
		}

	}

	//Attempt google sign in
	private void updateUI(String email, String accessToken) {
		// The task runs when either the email or the token is non-empty, and "google" is passed as
		// the provider name.
		if(!email.isEmpty() || !accessToken.isEmpty()) {
			new ThirdPartyLoginTask(getActivity(), uploadFilePath).execute(email, "google", accessToken);
		}
	}

	//Attempt registration
	private void register() {

		initialize();

		if (validate()) {
			registerationSuccess();
		}
	}

	private void registerationSuccess() {

		// The network country ISO code is upper-cased, so "us" becomes "US". When the network
		// reports none, the default locale's country is used instead, and that may be an empty
		// string.
		String deviceCountry = "";
		TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		String networkCountry = tm.getNetworkCountryIso();
		if (networkCountry != null && !networkCountry.isEmpty()) {
			deviceCountry = networkCountry.toUpperCase();
		} else {
			deviceCountry = Locale.getDefault().getCountry();
		}

		new RegisterTask(getActivity(), uploadFilePath).execute(sEmail, sPassword, sFname, sLname, deviceCountry);

	}

	//Receives the results of the Dropbox sign in
	private class RegisterReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(ACTION_SUCCESS)) {
				Toast.makeText(getActivity(), getString(R.string.dropboxloginsuccessful), Toast.LENGTH_SHORT).show();
				EventTracker.SendCustomAction("App_DropboxSignIn");

				// This local instance hides the credentials field, so only the new object gets the
				// measure unit.
				UserCredentials credentials = new UserCredentials();
				credentials.setMeasureUnit(getString(R.string.documentunit));
				
				FileListClientHolder.getClient().checkForPermission();
				if( uploadFilePath != null ) {
					FileListClientHolder.getClient().updateUI("uploadlocalfile", uploadFilePath);
				}

                new SendTokenTask().execute();

				finish();

			}
			if (intent.getAction().equals(ACTION_ACCESS_DENIED_DROPBOX)) {
				Toast.makeText(getActivity(), getString(R.string.registerfail), Toast.LENGTH_SHORT).show();
			}
			if (intent.getAction().equals(ACTION_EXCEPTION_DROPBOX)) {
				Toast.makeText(getActivity(), getString(R.string.somethingwentwrong), Toast.LENGTH_SHORT).show();
			}
			if (intent.getAction().equals(ACTION_UNREGISTER)) {
				if(registerReceiver != null) {
					unregisterReceiver(registerReceiver);
				}
			}
		}
	}

	//Validate registration input
	private boolean validate() {
		// No check returns early, so every problem is flagged at once. For example, an empty first
		// name with mismatched passwords sets the error on fname, shows the mismatch toast and
		// returns false. The email must also match Patterns.EMAIL_ADDRESS.
		boolean valid = true;

		if (sFname.isEmpty()) {
			fname.setError("Please enter first name!!");
			valid = false;
		}

		if (sLname.isEmpty()) {
			lname.setError("Please enter last name!!");
			valid = false;
		}

		if (sEmail.isEmpty() || !android.util.Patterns.EMAIL_ADDRESS.matcher(sEmail).matches()) {
			email.setError("Please enter valid email address!!");
			valid = false;
		}

		if (sPassword.isEmpty()) {
			password.setError("Please enter password!!");
			valid = false;
		}

		if (sConfirmPassword.isEmpty()) {
			confirmPassword.setError("Please enter confirm password!!");
			valid = false;
		}

		if (!sPassword.equals(sConfirmPassword)) {
			Toast.makeText(this, "Password and Confirm Password are not matching", Toast.LENGTH_SHORT).show();
			valid = false;
		}

		return valid;
	}

	//Cache user entries for signup
	private void initialize() {

		// Passwords are trimmed as well, so " abc " and "abc" count as equal and are sent without
		// the spaces.
		sFname = fname.getText().toString().trim();
		sLname = lname.getText().toString().trim();
		sEmail = email.getText().toString().trim();
		sPassword = password.getText().toString().trim();
		sConfirmPassword = confirmPassword.getText().toString().trim();

	}

	private void setToolbar() {
		toolbar = (Toolbar) findViewById(R.id.register_bar);

		setTitle(this.getResources().getString(R.string.registerwithemail));
		toolbar.setTitleTextColor(Color.WHITE);

		setSupportActionBar(toolbar);

		Drawable backIcon = ContextCompat.getDrawable(RegistrationActivityNative.this, R.drawable.abc_ic_ab_back_material);
		backIcon.setColorFilter(ContextCompat.getColor(RegistrationActivityNative.this, R.color.white), PorterDuff.Mode.SRC_ATOP);
		getSupportActionBar().setHomeAsUpIndicator( backIcon );

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
	}

	@Override
	public boolean onSupportNavigateUp() {
		onBackPressed();
		return true;
	}

	@Override
	public void onBackPressed() {
		// After the default back handling, LoginPage is started, so leaving by back or up always
		// lands on the login screen.
		super.onBackPressed();
		Intent loginActivity = new Intent(this, LoginPage.class);
		startActivity(loginActivity);
	}

	private Activity getActivity() {
		return RegistrationActivityNative.this;
	}
}
