/*
 * Hosts the main file-list screen. It swaps three list fragments in one container, routes
 * callbacks from background tasks and notifications to whichever of them is visible, and starts
 * uploads, downloads, the viewer, login and subscription screens. Startup in onCreate and
 * onNewIntent ends in checkForPermission, which either asks for runtime permissions or goes
 * straight to onPermissionsGranted; that method loads the fragment named by the static currentList
 * and then acts on the launching intent's data and extras. Other classes reach the activity
 * through FileListClientHolder and the FileListClient methods, chiefly updateUI, which dispatches
 * on a string tag. Picked or attached files are copied from content URIs into a temp folder,
 * checked by extension and handed to FileUploadTask.
 */
package com.melrilix.glovius;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.os.PersistableBundle;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.android.billingclient.api.Purchase;
import com.melrilix.cloud.AsyncAccountInfoTask;
import com.melrilix.cloud.DropboxLinkTask;
import com.melrilix.cloud.FileUploadTask;
import com.melrilix.cloud.InAppPlanCancelTask;
import com.melrilix.cloud.ResetDeviceNotifcation;
import com.melrilix.dropbox.DropboxFileItemRow;
import com.melrilix.dropbox.DropboxFileListAdapter;
import com.melrilix.dropbox.DropboxLoginActivity;
import com.melrilix.fragments.DropboxFileListFragment;
import com.melrilix.fragments.GloviusFileListFragment;
import com.melrilix.fragments.SharedFileListFragment;
import com.melrilix.glovius.lib.GloviusFileItem;
import com.melrilix.glovius.lib.GloviusFilelistAdapter;
import com.melrilix.glovius.lib.NotificationHandler;
import com.melrilix.glovius.lib.RegisterDeviceToNotificationHubTask;
import com.melrilix.inappbilling.InAppActivity;
import com.melrilix.inappbilling.MyBillingImpl;
import com.melrilix.notification.LocalNotificationAlarmManager;
import com.melrilix.notification.LocalNotificationHandler;
import com.melrilix.utils.EventTracker;
import com.melrilix.utils.FileListClient;
import com.melrilix.utils.FileListClientHolder;
import com.melrilix.utils.InternetTasksUtils;
import com.melrilix.utils.LocalFolder;
import com.melrilix.utils.NotificationSettings;
import com.melrilix.utils.PathUtils;
import com.melrilix.utils.PlayStoreUtils;
import com.melrilix.utils.UserCredentials;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.Credentials;
import com.google.android.gms.auth.api.credentials.CredentialsClient;
import com.google.android.gms.auth.api.credentials.CredentialsOptions;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.microsoft.windowsazure.notifications.NotificationsManager;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class FileListActivity extends AppCompatActivity implements FileListClient, MyBillingImpl.MyBillingResult {

    static {
        // Runs once when the class is first loaded, before any instance exists; if the native
        // library cannot be found, loading throws UnsatisfiedLinkError and the class cannot be
        // used.
        System.loadLibrary("GLES20Fix");
    }

    /**
     * Created with the activity but only tied to the toolbar in onCreate; the login-state branches
     * below show, hide and refresh it.
     */
    public NavigationDrawer navigationDrawer = new NavigationDrawer();
    /**
     * Request code that onActivityResult matches to read the access token and account id returned
     * by the Dropbox sign-in screen; it is public so other classes can start that screen with the
     * same code.
     */
    public static final int DROPBOX_SIGN_CODE = 2;
    /**
     * Request code for the credential-save resolution started in saveCredentials; its result only
     * re-runs checkForPermission.
     */
    private static final int SMART_LOCK_CODE = 1;
    /**
     * Request code for the file chooser opened by the "uploadfile" tag; onActivityResult copies
     * and uploads whatever comes back.
     */
    private static final int FILE_SELECT_CODE = 0;
    private Toolbar toolbar;
    private FragmentTransaction fragmentTransaction;
    /**
     * Set from outside through setUploadProgressBar and passed to every FileUploadTask; it stays
     * null until that call.
     */
    private ProgressBar uploadProgressBar;
    /**
     * Static, so it outlives the activity instance; it is set when the banner activity is started
     * and cleared only on logout, which keeps the banner from being launched twice in one process.
     */
    public static boolean isWindowsBannerVisible = false;
    public static boolean isDropboxBannerVisible = false;
    /**
     * Set to true when the portrait_only resource is false; the value is also written into the
     * credentials as a string in onCreate.
     */
    public static boolean isTablet = false;
    UserCredentials credentials = new UserCredentials();
    /**
     * Resource tag of the fragment now in main_container, or empty before any fragment is loaded;
     * being static, a recreated activity reads the previous choice, and logout sets it back to
     * empty.
     */
    public static String currentList = "";
    /**
     * Preferences file for one-time flags such as whether the banner was already shown; logout
     * clears the whole file.
     */
    final String FIRST_TIME_PREFS = "MyFirstTimePrefFile";
    CredentialsClient mCredentialsClient;
    /**
     * Preferences file holding the first-setup flag and the time the local notification alarms
     * were last scheduled.
     */
    public static final String LOCAL_NOTIFICATIONS_PREFS = "LocalNotificationsPrefFile";
    GoogleSignInClient mGoogleSignInClient;

    public void setUploadProgressBar(ProgressBar progressBar) {
        uploadProgressBar = progressBar;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Exceptions from starting the registration service are ignored so that the intent
        // handling below still runs.
        try {
            getTokenId();
        } catch (Exception e) {
        }

        // A fresh UserCredentials is read here instead of the field; device registration starts
        // only when logged in and no registration id is stored yet.
        UserCredentials credentials = new UserCredentials();
        if (credentials.isLoggedIn() && PlayStoreUtils.getRegistrationId(getApplicationContext()).isEmpty())
            new RegisterDeviceToNotificationHubTask().execute(credentials.getEmail());

        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            // Download notifications need a signed-in user, who gets the notification handled and
            // the device's notification state reset; a logged-out user is sent into the permission
            // flow instead.
            if (bundle.getBoolean("DownloadFile")) {

                UserCredentials credentials1 = new UserCredentials();
                if (credentials1.isLoggedIn()) {
                    NotificationHandler notificationHandler = new NotificationHandler();
                    notificationHandler.handleNotification(bundle);
                    new ResetDeviceNotifcation().execute();

                } else
                    checkForPermission();
            } else {
                // For any other extras, a logged-out user without a "filename" extra enters the
                // permission flow, while every other case only re-registers this activity as the
                // client.
                if (!credentials.isLoggedIn()) {
                    if (bundle.getString("filename") == null)
                        checkForPermission();
                    else {
                        FileListClientHolder.setClient(this);
                    }
                } else
                    FileListClientHolder.setClient(this);
            }

            // Local-notification extras are handled in addition to the branches above, whatever
            // the login state.
            if (bundle.getBoolean("localnotification")) {
                LocalNotificationHandler localNotificationHandler = new LocalNotificationHandler();
                String type = bundle.getString("notificationtype");
                localNotificationHandler.handleLocalNotification(type);
            }
        }

        Uri data = intent.getData();
        if (data != null) {
            String scheme = data.getScheme();
            // Local files and content URIs are opened directly; a URI whose scheme matches the
            // dbxurlscheme resource instead starts a refresh of the account info.
            if (scheme.equals("file") || scheme.equals("content")) {
                FileOpenActivity fileOpener = new FileOpenActivity(data);
                fileOpener.openFile();
            }
            if (scheme.equalsIgnoreCase(getString(R.string.dbxurlscheme))) {
                new AsyncAccountInfoTask().execute(credentials.getEmail(), credentials.getId());
            }
        }
    }

    /**
     * Initialised when the object is constructed, so getActivity() here already returns this
     * instance before onCreate runs; initialize is called on it only for active users on one of
     * the in-app plans.
     */
    MyBillingImpl myBillingImp = new MyBillingImpl(getActivity());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_file_list);
        // Phones are locked to portrait; where the resource is false, the static isTablet flag is
        // set and orientation is left free.
        if (getResources().getBoolean(R.bool.portrait_only))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        else
            isTablet = true;
        toolbar = findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        // Registers this activity early in onCreate as the client that other classes reach through
        // FileListClientHolder; onNewIntent registers it again.
        FileListClientHolder.setClient(this);

        // Sign-in requests an ID token for the oauthclientid resource plus the user's email;
        // resetData later uses this client to sign out.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.oauthclientid))
                .requestEmail()
                .build();

        // Build a GoogleSignInClient with the options specified by gso.
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
        // forceEnableSaveDialog makes saveCredentials show the save prompt; a prompt that needs
        // user action comes back as a ResolvableApiException.
        mCredentialsClient = Credentials.getClient(this, new CredentialsOptions.Builder()
                .forceEnableSaveDialog()
                .build());

        navigationDrawer.create(this, toolbar);
        // Push messages from the notification hub are delivered to AzureHubNotificationReceiver
        // using the configured sender id.
        NotificationsManager.handleNotifications(this, NotificationSettings.SenderId, AzureHubNotificationReceiver.class);

        // Measure unit and device type are written into the shared credentials on every start, so
        // they follow the current resources and the isTablet value just computed.
        credentials.setMeasureUnit(getString(R.string.documentunit));
        credentials.setIsCurrentDeviceTab(String.valueOf(isTablet));

        // Schedules the local notification alarms on first run, or again once more than seven
        // whole days have passed since the last setup.
        setupLocalNotifications();

        try {
            getTokenId();
        } catch (Exception e) {
        }


        // Billing is initialised only for an active user whose plan equals the monthly or annual
        // in-app plan string; purchase lists that reach updateUI under "purchaseresponse" are then
        // checked by checkPurchases.
        if (credentials.isLoggedIn()) {
            if (credentials.getStatus().equals(getString(R.string.active))) {
                if (credentials.getUserPlan().equals(getString(R.string.gloviusmonthlyinapp))
                        || credentials.getUserPlan().equals(getString(R.string.gloviusannualinapp))) {
                    myBillingImp.initialize(FileListActivity.this, "FileListActivity");
                }
            }

            String regId = PlayStoreUtils.getRegistrationId(getApplicationContext());
            // Both null and empty count as not yet registered.
            if (regId == null || regId.isEmpty())
                new RegisterDeviceToNotificationHubTask().execute(credentials.getEmail());

            // After recreation with saved state, a logged-in user skips the permission flow
            // because the fragment manager restores the existing fragments; a logged-out user
            // always goes through it.
            if (savedInstanceState == null)
                checkForPermission();
        } else {
            navigationDrawer.setVisibility(false);
            checkForPermission();
        }

    }

    /**
     * On the first run, marked by a missing or true flag, alarms are scheduled, the flag is
     * cleared and the setup time stored. Later runs go to checkDifferenceInDays, which can set the
     * flag back and call this method again.
     */
    private void setupLocalNotifications() {

        SharedPreferences preferences = getSharedPreferences(LOCAL_NOTIFICATIONS_PREFS, Context.MODE_PRIVATE);
        if (preferences.getBoolean("my_first_time_notification_setup", true)) {
            LocalNotificationAlarmManager alarmManager = new LocalNotificationAlarmManager(getActivity());
            alarmManager.setupAlarmForLocalNotifications();
            // The two edits are applied separately but to the same file, so the next start sees
            // the flag false and a stored date.
            preferences.edit().putBoolean("my_first_time_notification_setup", false).apply();
            preferences.edit().putLong("local_notification_setup_date", Calendar.getInstance().getTimeInMillis()).apply();
        } else
            checkDifferenceInDays(preferences);
    }

    /**
     * If no setup date is stored, 0 is used and the elapsed time is huge, so the alarms are
     * scheduled again. Otherwise the threshold is on whole days: more than 7 triggers setup.
     */
    private void checkDifferenceInDays(SharedPreferences preferences) {
        long startDate = preferences.getLong("local_notification_setup_date", 0L);
        long endDate = Calendar.getInstance().getTimeInMillis();
        long diff = endDate - startDate; // in millisecs
        // Integer division drops partial days: 8.5 days is 734,400,000 ms, and dividing by
        // 86,400,000 gives 8, which passes the check; 7.9 days gives 7, which does not.
        int diffDays = (int) (diff / (1000 * 60 * 60 * 24)); // difference in days
        if (diffDays > 7) {
            // Setting the flag true before recursing makes setupLocalNotifications take its
            // first-run branch, which reschedules and stores a new date, so the recursion stops
            // after one level.
            preferences.edit().putBoolean("my_first_time_notification_setup", true).apply();
            setupLocalNotifications();
        }
    }

    /**
     * Starts the registration service only when Play services are available on the device; both
     * callers wrap this in try/catch and ignore failures.
     */
    private void getTokenId() {
        if (PlayStoreUtils.checkPlayServices(getActivity())) {
            Intent intent = new Intent(this, GCMRegistrationIntentService.class);
            startService(intent);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        // Keeps the static currentList in the saved state under the currentList resource key.
        outState.putString(getString(R.string.currentList), currentList);
    }

    /**
     * Routes a fetched list to the shared or the own-files fragment according to shared; if the
     * target fragment is absent or not visible the list is dropped, so callers cannot count on
     * delivery.
     */
    @Override
    public void updateCloudFileList(ArrayList<GloviusFileItem> gloviusFileItems, boolean shared) {
        if (shared) {
            SharedFileListFragment sharedFragment = (SharedFileListFragment) getSupportFragmentManager()
                    .findFragmentByTag(getString(R.string.sharedfilelistfragment));
            if (sharedFragment != null && sharedFragment.isVisible()) {
                sharedFragment.updateList(gloviusFileItems);
            }
        } else {
            GloviusFileListFragment gloviusFragment = (GloviusFileListFragment) getSupportFragmentManager()
                    .findFragmentByTag(getString(R.string.gloviusfilelistfragment));
            if (gloviusFragment != null && gloviusFragment.isVisible()) {
                gloviusFragment.updateList(gloviusFileItems);
            }
        }
    }

    @Override
    public void updateSampleFilesList() {
        GloviusFileListFragment gloviusFragment = (GloviusFileListFragment) getSupportFragmentManager()
                .findFragmentByTag(getString(R.string.gloviusfilelistfragment));
        if (gloviusFragment != null && gloviusFragment.isVisible()) {
            gloviusFragment.updateList();
        }
    }

    @Override
    public void updateDropboxFileList(List<DropboxFileItemRow> fileItemRows) {
        DropboxFileListFragment dropboxFragment = (DropboxFileListFragment) getSupportFragmentManager()
                .findFragmentByTag(getString(R.string.dropboxfilelistfragment));
        if (dropboxFragment != null && dropboxFragment.isVisible()) {
            dropboxFragment.updateList(fileItemRows);
        }
    }

    @Override
    public void checkForPermission() {
        if (RunTimePermission.checkForPermission(this)) {
            onPermissionsGranted(1);
        } else {
            RunTimePermission.askForPermission(this);
        }
    }

    @Override
    public void updateUI(String tag, Object object) {
        switch (tag) {
            case "sharedfilelist":
                SharedFileListFragment sharedFragment = (SharedFileListFragment) getSupportFragmentManager()
                        .findFragmentByTag("Shared_FileList_Fragment");
                if (sharedFragment != null && sharedFragment.isVisible()) {
                    sharedFragment.updateAdapter();
                }
                break;
            case "gloviusfilelist":
                GloviusFileListFragment gloviusFragment = (GloviusFileListFragment) getSupportFragmentManager()
                        .findFragmentByTag("Glovius_FileList_Fragment");
                if (gloviusFragment != null && gloviusFragment.isVisible()) {
                    gloviusFragment.updateAdapter();
                }
                break;
            case "subscriptionpage":
                startActivity(new Intent(this, InAppActivity.class));
                break;
            case "startonboarding":
                // Restarting onboarding hides the drawer and re-runs the permission flow, which
                // loads the list fragment again through onPermissionsGranted.
                navigationDrawer.setVisibility(false);
                checkForPermission();
                break;
            case "loginscreen":
                if (!credentials.isLoggedIn()) {
                    startActivity(new Intent(this, LoginPage.class));
                }
                break;
            case "purchaseresponse":
                // Only a List payload is accepted; its elements are assumed to be Purchase
                // objects.
                if (object instanceof List)
                    checkPurchases((List<Purchase>) object);
                break;
            case "refreshfilelist":
                GloviusFileListFragment gloviusFileListFragment = (GloviusFileListFragment) getSupportFragmentManager()
                        .findFragmentByTag("Glovius_FileList_Fragment");
                if (gloviusFileListFragment != null && gloviusFileListFragment.isVisible()) {
                    gloviusFileListFragment.refreshFilelist();
                }
                break;
            case "navigationview":
                navigationDrawer.updateUI(getActivity(), toolbar);
                break;
            case "uploadlocalfile":
                if (credentials.isLoggedIn()) {
                    if (InternetTasksUtils.isNetworkAvailable()) {
                        // The path is wrapped in a one-element array because FileUploadTask takes
                        // an array of files; running on the thread pool keeps the upload from
                        // queuing behind other AsyncTasks on the serial executor.
                        File filesToUpload[] = new File[1];
                        filesToUpload[0] = new File((String) object);
                        FileUploadTask fileUploadTask = new FileUploadTask(filesToUpload[0].getName(), "glovius", getActivity(), uploadProgressBar);
                        fileUploadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, filesToUpload);
                    } else
                        Toast.makeText(this, getString(R.string.plscheckinternet), Toast.LENGTH_SHORT).show();
                } else {
                    // A logged-out user is sent to the login screen with the path passed as the
                    // "uploadfilepath" extra.
                    EventTracker.SendCustomAction("Upload_Tapped");
                    Intent intent = new Intent(this, LoginPage.class);
                    intent.putExtra("uploadfilepath", (String) object);
                    startActivity(intent);
                }
                break;
            case "uploadfile":
                if (credentials.isLoggedIn()) {
                    Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                    i.setType("*/*");
                    // The chooser allows several files, so onActivityResult handles both one URI
                    // in getData and many in getClipData.
                    i.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                    i.addCategory(Intent.CATEGORY_OPENABLE);
                    try {
                        EventTracker.SendCustomAction("App_Upload_Tapped");
                        startActivityForResult(Intent.createChooser(i, "Select a File to Upload"), FILE_SELECT_CODE);
                    } catch (ActivityNotFoundException ex) {
                        Toast.makeText(getActivity(), "Please install a File Manager.",
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Intent intent = new Intent(this, LoginPage.class);
                    startActivity(intent);
                }
                break;
            case "uploadattachment":
                if (credentials.isLoggedIn()) {
                    uploadAttachedFile((Uri) object);
                } else {
                    Intent intent = new Intent(this, LoginPage.class);
                    startActivity(intent);
                }
                break;
            case "getaccountdetails":
                new AsyncAccountInfoTask().execute(credentials.getEmail(), credentials.getId());
                break;
            // The four Dropbox tags below all pass the tag itself to the visible Dropbox fragment,
            // which chooses what to do with it.
            case "getDropboxFileList":
                DropboxFileListFragment dropboxFileListFragment = (DropboxFileListFragment) getSupportFragmentManager()
                        .findFragmentByTag(getString(R.string.dropboxfilelistfragment));
                if (dropboxFileListFragment != null && dropboxFileListFragment.isVisible()) {
                    dropboxFileListFragment.update(tag);
                }
                break;
            case "Dropbox_Adapter":
                DropboxFileListFragment dropboxFragment = (DropboxFileListFragment) getSupportFragmentManager()
                        .findFragmentByTag(getString(R.string.dropboxfilelistfragment));
                if (dropboxFragment != null && dropboxFragment.isVisible()) {
                    dropboxFragment.update(tag);
                }
                break;
            case "showemptylistmessagedropbox":
                DropboxFileListFragment dropboxFileListFrag = (DropboxFileListFragment) getSupportFragmentManager()
                        .findFragmentByTag(getString(R.string.dropboxfilelistfragment));
                if (dropboxFileListFrag != null && dropboxFileListFrag.isVisible()) {
                    dropboxFileListFrag.update(tag);
                }
                break;
            case "hideemptylistmessagedropbox":
                DropboxFileListFragment dropboxfileListFrag = (DropboxFileListFragment) getSupportFragmentManager()
                        .findFragmentByTag(getString(R.string.dropboxfilelistfragment));
                if (dropboxfileListFrag != null && dropboxfileListFrag.isVisible()) {
                    dropboxfileListFrag.update(tag);
                }
                break;
            case "storecredentials":
                // Expects the email at index 0 and the auth token at index 1; a shorter list
                // throws IndexOutOfBoundsException.
                ArrayList array = (ArrayList) object;
                String email = (String) array.get(0);
                String authToken = (String) array.get(1);
                saveCredentials(email, authToken);
                break;
        }
    }

    private void checkPurchases(final List<Purchase> purchases) {
        /*
         * Asks the server to cancel the user's plan when there are no purchases at all,
         * or when a Glovius subscription is purchased but no longer auto-renewing.
         */

        if (!getCredentials().isCancelRequestSend()) {

            if (purchases.size() == 0) {
                new InAppPlanCancelTask().execute(credentials.getEmail(), credentials.getId(), credentials.getUserPlan());
            }

            for (Purchase purchase : purchases) {
                // A purchase matches when its SKU list contains either the annual or the monthly
                // id; pending and other states are skipped by the check below.
                if (purchase.getSkus().contains("glovius.cloud.annual") || purchase.getSkus().contains("glovius.cloud.monthly")) {
                    boolean isAutoRenewing = purchase.isAutoRenewing();
                    int purchaseState = purchase.getPurchaseState();

                    if (!isAutoRenewing && purchaseState == Purchase.PurchaseState.PURCHASED) {
                        new InAppPlanCancelTask().execute(credentials.getEmail(), credentials.getId(), credentials.getUserPlan());
                    }
                }
            }
        }
    }

    /**
     * Stores email and token as a credential, with the token as its password. Each outcome leads
     * to checkForPermission: directly on success, on an error that cannot be resolved, or when the
     * resolution cannot be started, and otherwise after the user answers the prompt, whose result
     * reaches onActivityResult under SMART_LOCK_CODE.
     */
    private void saveCredentials(String email, String authToken) {
        Credential credential = new Credential.Builder(email)
                .setPassword(authToken)
                .build();
        mCredentialsClient.save(credential).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    checkForPermission();
                } else {
                    Exception e = task.getException();
                    if (e instanceof ResolvableApiException) {
                        ResolvableApiException rae = (ResolvableApiException) e;
                        try {
                            rae.startResolutionForResult(getActivity(), SMART_LOCK_CODE);
                        } catch (IntentSender.SendIntentException e01) {
                            checkForPermission();
                        }
                    } else {
                        checkForPermission();
                    }
                }
            }
        });
    }

    @Override
    public void showWindowsAdBanner(String tag) {
        SharedPreferences preferences = getSharedPreferences(FIRST_TIME_PREFS, Context.MODE_PRIVATE);
        switch (tag) {
            case "my_first_time_upload_file":
            case "my_first_time_login":
                if (preferences.getBoolean(tag, true)) {
                    if (!isWindowsBannerVisible) {
                        Intent intent = new Intent(this, WindowsAdBannerActivity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.abc_slide_in_top, R.anim.abc_slide_out_bottom);
                        isWindowsBannerVisible = true;
                        long currentTime = Calendar.getInstance().getTimeInMillis();
                        credentials.setTimeinMillis(String.valueOf(currentTime));
                        preferences.edit().putBoolean("my_first_time_login", false).apply();
                    }
                }
                break;
        }
    }

    @Override
    public void switchFragments(String currentList) {
        switch (currentList) {
            case "Glovius_FileList_Fragment":
                fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.main_container, new GloviusFileListFragment(),
                        getString(R.string.gloviusfilelistfragment));
                fragmentTransaction.commitAllowingStateLoss();
                FileListActivity.currentList = getString(R.string.gloviusfilelistfragment);
                break;
            case "Shared_FileList_Fragment":
                fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.main_container, new SharedFileListFragment(),
                        getString(R.string.sharedfilelistfragment));
                fragmentTransaction.commitAllowingStateLoss();
                FileListActivity.currentList = getString(R.string.sharedfilelistfragment);
                break;
            case "Dropbox_FileList_Fragment":
                fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.main_container, new DropboxFileListFragment(),
                        getString(R.string.dropboxfilelistfragment));
                fragmentTransaction.commitAllowingStateLoss();
                FileListActivity.currentList = getString(R.string.dropboxfilelistfragment);
                break;
        }
    }

    @Override
    public void downloadFile(String source, String fileId, String fileName) {
        if (source != null) {
            DropboxFileListFragment fragment = (DropboxFileListFragment)
                    getSupportFragmentManager().findFragmentByTag(getString(R.string.dropboxfilelistfragment));
            switch (source) {
                case "Dropbox":
                    if (fragment != null && fragment.isVisible()) {
                        fragment.downloadFile(fileId, fileName);
                    }
                    break;
                case "Dropbox_Thumbnail_Download":
                    if (fragment != null && fragment.isVisible()) {
                        fragment.downloadThumbnailFile(fileId, fileName);
                    }
                    break;
            }
        }
    }

    @Override
    public void openViewer(String filePath, String fileName, String storedFileName, String fileId, List<String> fileList,
                           boolean isShared, String filetype, boolean isUnlocked) {
        Intent intent = new Intent(this, ViewerActivity.class);
        intent.putExtra(getString(R.string.filepath), filePath);
        intent.putExtra(getString(R.string.filename), fileName);
        intent.putExtra(getString(R.string.storedfilename), storedFileName);
        intent.putExtra(getString(R.string.fileid), fileId);
        intent.putExtra(getString(R.string.isshared), isShared);
        intent.putExtra(getString(R.string.isUnlocked), isUnlocked);
        intent.putExtra(getString(R.string.filetype), filetype);
        Bundle bundle = new Bundle();
        bundle.putSerializable(getString(R.string.formatlist), (Serializable) fileList);
        intent.putExtra("BUNDLE", bundle);
        startActivity(intent);
    }

    @Override
    public void resetData(String action) {
        if (action.equals(getString(R.string.logout))) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            GloviusFileListFragment gloviusFragment = (GloviusFileListFragment) getSupportFragmentManager()
                    .findFragmentByTag("Glovius_FileList_Fragment");
            if (gloviusFragment != null && gloviusFragment.isVisible()) {
                transaction.remove(getSupportFragmentManager()
                        .findFragmentByTag(getString(R.string.gloviusfilelistfragment)));
            }
            DropboxFileListFragment dropboxFragment = (DropboxFileListFragment) getSupportFragmentManager()
                    .findFragmentByTag(getString(R.string.dropboxfilelistfragment));
            if (dropboxFragment != null && dropboxFragment.isVisible()) {
                transaction.remove(getSupportFragmentManager()
                        .findFragmentByTag(getString(R.string.dropboxfilelistfragment)));
            }
            // signOut runs asynchronously and is not awaited; the fragment removal is committed
            // right after it.
            mGoogleSignInClient.signOut();
            transaction.commitAllowingStateLoss();
            FileListActivity.isDropboxBannerVisible = false;
            FileListActivity.isWindowsBannerVisible = false;
            FileListActivity.currentList = "";

            SharedPreferences preferences = getSharedPreferences(FIRST_TIME_PREFS, Context.MODE_PRIVATE);
            preferences.edit().clear().apply();

            // Resets the static Dropbox sign-in state so no token or account id from the previous
            // user remains in this process.
            DropboxLoginActivity.allowed = false;
            DropboxLoginActivity.launchedOAuthValue = 0;
            DropboxLoginActivity.accessToken = null;
            DropboxLoginActivity.dbxID = null;
            checkForPermission();
        }
    }

    @Override
    public void showAlertDialog(int dialogId) {
        GloviusFileListFragment gloviusfragment = (GloviusFileListFragment) getSupportFragmentManager()
                .findFragmentByTag(getString(R.string.gloviusfilelistfragment));
        if (gloviusfragment != null && gloviusfragment.isVisible()) {
            gloviusfragment.showAlertDialog(dialogId);
        }
        DropboxFileListFragment dropboxfragment = (DropboxFileListFragment) getSupportFragmentManager()
                .findFragmentByTag(getString(R.string.dropboxfilelistfragment));
        if (dropboxfragment != null && dropboxfragment.isVisible()) {
            dropboxfragment.showAlertDialog(dialogId);
        }
        SharedFileListFragment sharedfragment = (SharedFileListFragment) getSupportFragmentManager()
                .findFragmentByTag(getString(R.string.sharedfilelistfragment));
        if (sharedfragment != null && sharedfragment.isVisible()) {
            sharedfragment.showAlertDialog(dialogId);
        }
    }

    @Override
    public void downloadFileFromNotification(String fileId, String type) {
        GloviusFileListFragment gloviusfragment = (GloviusFileListFragment) getSupportFragmentManager()
                .findFragmentByTag("Glovius_FileList_Fragment");
        if (gloviusfragment != null && gloviusfragment.isVisible()) {
            gloviusfragment.downloadFileFromNotification(fileId, type);
        }
    }

    @Override
    public UserCredentials getCredentials() {
        return this.credentials;
    }

    @Override
    public GoogleSignInClient getGoogleSignInClient() {
        return mGoogleSignInClient;
    }


    @Override
    public CredentialsClient getCredentialClient() {
        return mCredentialsClient;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        //permissions granted is boolean value whether asked permissions are granted or not
        boolean userGrantedPermissionsAcceptance = RunTimePermission.handleRequestPermissionResult(requestCode, permissions, grantResults);
        if (userGrantedPermissionsAcceptance) {

            onPermissionsGranted(requestCode);

        } else {

            AlertDialog.Builder permissionDialog = new AlertDialog.Builder(FileListActivity.this, android.R.style.Theme_Material_Dialog);
            permissionDialog.setPositiveButton("Go to Settings", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    // The "package:" URI tells the settings screen whose details page to show.
                    intent.setData(Uri.parse("package:" + getPackageName()));
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    startActivity(intent);
                    FileListActivity.this.finish();
                }
            });
            permissionDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    FileListActivity.this.finish();
                }
            });
            permissionDialog.setMessage(getResources().getString(R.string.permissionrequired));
            permissionDialog.show();
        }
    }

    /**
     * Loads the list fragment first, then reads getIntent(), which onNewIntent here does not
     * replace, so the data and extras used are those of the launching intent. A logged-in user
     * gets account info and sample files loaded and the drawer shown, with download and
     * local-notification extras handled when present. A logged-out user gets the samples, a hidden
     * drawer, file opening and local notifications only.
     */
    public void onPermissionsGranted(int requestCode) {

        loadRequiredFragment();
        Bundle bundle = getIntent().getExtras();

        if (credentials.isLoggedIn()) {

            Uri data = getIntent().getData();
            if (data != null) {

                String scheme = data.getScheme();
                if (scheme.equals("file") || scheme.equals("content")) {

                    FileOpenActivity fileOpener = new FileOpenActivity(data);
                    fileOpener.openFile();
                }
            }

            if (bundle != null) {
                if (bundle.getBoolean("DownloadFile")) {

                    NotificationHandler notificationHandler = new NotificationHandler();
                    notificationHandler.handleNotification(bundle);

                }

                new AsyncAccountInfoTask().execute(credentials.getEmail(), credentials.getId());
                new SampleFileLoaderTask().execute();
                navigationDrawer.setVisibility(true);

                if (bundle.getBoolean("localnotification")) {

                    LocalNotificationHandler localNotificationHandler = new LocalNotificationHandler();
                    String type = bundle.getString("notificationtype");
                    localNotificationHandler.handleLocalNotification(type);
                }

            } else {
                // With no extras, a logged-in start resets the device notification state before
                // loading account info.
                new ResetDeviceNotifcation().execute();
                new AsyncAccountInfoTask().execute(credentials.getEmail(), credentials.getId());
                new SampleFileLoaderTask().execute();
                navigationDrawer.setVisibility(true);
            }
        } else {
            new SampleFileLoaderTask().execute();
            navigationDrawer.setVisibility(false);
            navigationDrawer.updateUI(getActivity(), toolbar);

            Uri data = getIntent().getData();
            if (data != null) {

                String scheme = data.getScheme();
                if (scheme.equals("file") || scheme.equals("content")) {

                    FileOpenActivity fileOpener = new FileOpenActivity(data);
                    fileOpener.openFile();
                }
            }

            if (bundle != null) {
                if (bundle.getBoolean("localnotification")) {
                    LocalNotificationHandler localNotificationHandler = new LocalNotificationHandler();
                    String type = bundle.getString("notificationtype");
                    localNotificationHandler.handleLocalNotification(type);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        GloviusFileListFragment gloviusFragment = (GloviusFileListFragment) getSupportFragmentManager()
                .findFragmentByTag(getString(R.string.gloviusfilelistfragment));
        if (gloviusFragment != null && gloviusFragment.isVisible()) {
            if (GloviusFilelistAdapter.currentPath.equals("/")) {
                moveTaskToBack(true);
            } else {
                gloviusFragment.handleBackPressed();
            }
        }
        DropboxFileListFragment dropboxFragment = (DropboxFileListFragment) getSupportFragmentManager()
                .findFragmentByTag(getString(R.string.dropboxfilelistfragment));
        if (dropboxFragment != null && dropboxFragment.isVisible()) {
            if (DropboxFileListAdapter.currentPath.equals("/")) {
                moveTaskToBack(true);
            } else {
                dropboxFragment.handleBackPressed();
            }
        }

        SharedFileListFragment sharedFileListFragment = (SharedFileListFragment) getSupportFragmentManager()
                .findFragmentByTag(getString(R.string.sharedfilelistfragment));
        if (sharedFileListFragment != null && sharedFileListFragment.isVisible()) {
            moveTaskToBack(true);
        }
    }

    @Override
    public AppCompatActivity getActivity() {
        return this;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case FILE_SELECT_CODE:
                // Permission is checked again before reading the returned files; if it was revoked
                // in the meantime, it is requested again and the picked files are not used.
                if (RunTimePermission.checkForPermission(this)) {

                    AppCompatActivity activity = getActivity();

                    if (resultCode == Activity.RESULT_OK) {

                        Uri uri = data.getData();
                        Uri[] uris;
                        Cursor[] cursors;
                        String[] projection = {OpenableColumns.DISPLAY_NAME};
                        File[] filesToUpload = null;
                        // A null getData means several files were picked, and they arrive in
                        // ClipData; each URI gets its own cursor for the display name, index for
                        // index.
                        if (uri == null) {
                            uris = new Uri[data.getClipData().getItemCount()];
                            cursors = new Cursor[data.getClipData().getItemCount()];
                            for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                                uris[i] = data.getClipData().getItemAt(i).getUri();
                                cursors[i] = getContentResolver().query(uris[i], projection, null, null, null);
                            }

                            // In the multi-file path, the supported-extension check happens inside
                            // getFilesToUpload, so unsupported files are simply left out of the
                            // returned array.
                            filesToUpload = getFilesToUpload(uris, cursors);

                            if (filesToUpload != null) {
                                if (InternetTasksUtils.isNetworkAvailable()) {
                                    // The task is given the first file's name and the whole array.
                                    FileUploadTask fileUploadTask = new FileUploadTask(filesToUpload[0].getName(), "glovius", getActivity(), uploadProgressBar);
                                    fileUploadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, filesToUpload);
                                } else
                                    Toast.makeText(this, getString(R.string.plscheckinternet), Toast.LENGTH_SHORT).show();

                            } else if (filesToUpload == null)
                                Toast.makeText(this, getString(R.string.somethingwentwrong), Toast.LENGTH_SHORT).show();
                            else
                                Toast.makeText(this, "File Formats are not supported", Toast.LENGTH_SHORT).show();

                        } else {
                            // A single pick is wrapped in one-element arrays so it can go through
                            // the same getFilesToUpload helper.
                            uris = new Uri[1];
                            cursors = new Cursor[1];
                            for (int i = 0; i < 1; i++) {
                                uris[i] = uri;
                                cursors[i] = getContentResolver().query(uris[i], projection, null, null, null);
                            }

                            // A null cursor means the provider gave no display name, so the
                            // fallback resolves a filesystem path through PathUtils.
                            if (cursors[0] != null) {
                                filesToUpload = getFilesToUpload(uris, cursors);
                                if (filesToUpload != null) {
                                    String name;
                                    // The name is read from the cursor that getFilesToUpload
                                    // already moved to its first row, so this is the same display
                                    // name that passed there.
                                    int nameIndex = cursors[0].getColumnIndex(OpenableColumns.DISPLAY_NAME);
                                    cursors[0].moveToFirst();
                                    name = cursors[0].getString(nameIndex);
                                    String extension = PathUtils.getExtension(name);
                                    if (extension != null) {
                                        boolean isValid = false;
                                        // The extension must pass the supported-format list and
                                        // then checkforPrtAsm; with a numeric extension such as
                                        // "12", only names like "part.prt.12" or "part.asm.12" get
                                        // through.
                                        if (PathUtils.checkForValidUploads(extension)) {
                                            isValid = checkforPrtAsm(name, extension);
                                        }
                                        if (isValid) {
                                            if (InternetTasksUtils.isNetworkAvailable()) {
                                                FileUploadTask fileUploadTask = new FileUploadTask(filesToUpload[0].getName(), "glovius", getActivity(), uploadProgressBar);
                                                fileUploadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, filesToUpload);
                                            } else
                                                Toast.makeText(this, getString(R.string.plscheckinternet), Toast.LENGTH_SHORT).show();
                                        } else {
                                            Toast.makeText(this, "File Format not supported", Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        Toast.makeText(this, getString(R.string.somethingwentwrong), Toast.LENGTH_SHORT).show();
                                    }
                                } else
                                    Toast.makeText(this, getString(R.string.somethingwentwrong), Toast.LENGTH_SHORT).show();
                            } else {
                                // UploadFiles returns an array as long as uris, with null where a
                                // path was unsupported, so slot 0 is checked for null before use.
                                File[] filesFromPaths = UploadFiles(uris);
                                if (filesFromPaths != null && filesFromPaths.length > 0 && filesFromPaths[0] != null) {
                                    String name = filesFromPaths[0].getName();
                                    String extension = PathUtils.getExtension(name);
                                    boolean isValid = false;
                                    if (PathUtils.checkForValidUploads(extension)) {
                                        isValid = checkforPrtAsm(name, extension);
                                    }
                                    if (isValid) {
                                        checkforPrtAsm(name, extension);
                                        if (InternetTasksUtils.isNetworkAvailable()) {
                                            FileUploadTask fileUploadTask = new FileUploadTask(filesFromPaths[0].getName(), "glovius", getActivity(), uploadProgressBar);
                                            fileUploadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, filesFromPaths);
                                        } else
                                            Toast.makeText(this, getString(R.string.plscheckinternet), Toast.LENGTH_SHORT).show();
                                    } else {
                                        Toast.makeText(this, "File Format not supported", Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Toast.makeText(this, getString(R.string.somethingwentwrong), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }
                } else {
                    RunTimePermission.askForPermission(this);
                }
                break;
            case SMART_LOCK_CODE:
                checkForPermission();
                break;
            case DROPBOX_SIGN_CODE:
                // The sign-in screen reports failure through an "error" extra; the exact value
                // "error" shows a generic toast, and other values are ignored.
                if (data != null) {
                    String error = data.getStringExtra("error");
                    if (error != null && !error.isEmpty()) {
                        if (error.equals("error"))
                            Toast.makeText(getActivity(), getString(R.string.somethingwentwrong), Toast.LENGTH_SHORT).show();
                    }
                    String accesstoken = data.getStringExtra("accesstoken");
                    String uniqueId = data.getStringExtra("dbxid");
                    String glid = getCredentials().getEmail();

                    // The link request is sent only when token, account id and the signed-in email
                    // are all non-empty.
                    if (accesstoken != null && uniqueId != null && !accesstoken.isEmpty() && !uniqueId.isEmpty()) {
                        if (glid != null && !glid.isEmpty()) {
                            new DropboxLinkTask().execute(glid, accesstoken, uniqueId);
                        }
                    }
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Accepts any non-numeric extension. A purely numeric one passes only when the name without
     * ".<extension>" ends in ".asm" or ".prt": "part.prt.12" becomes "part.prt", whose last dot
     * gives ".prt", so it passes; "part.12" becomes "part" with no dot and fails. An empty
     * extension does not match [0-9]+ and passes.
     */
    private boolean checkforPrtAsm(String name, String extension) {
        String newname = "";
        boolean isValid = true;
        if (extension.matches("[0-9]+")) {
            newname = name;
            newname = newname.replace("." + extension, "");
            isValid = false;
            int extPos = newname.lastIndexOf(".");
            if (extPos != -1) {
                newname = newname.substring(extPos, newname.length());
                if (newname.equals(".asm") || newname.equals(".prt")) {
                    isValid = true;
                }
            }
        }
        return isValid;
    }

    /**
     * Copies each URI that opens and whose display name has a supported extension into the temp
     * folder under that name, and returns the copies packed at the front of a new array, or null
     * if none qualify. With three URIs where the second cannot be opened, count ends at 2 and the
     * array holds the first and third copies. cursors must line up with uris by index.
     */
    private File[] getFilesToUpload(Uri[] uris, Cursor[] cursors) {
        ParcelFileDescriptor parcelFileDescriptor = null;
        int count = 0;
        File[] file = new File[uris.length];
        File[] validFiles;
        for (int i = 0; i < uris.length; i++) {
            try {
                // A FileNotFoundException from the provider skips only this URI.
                parcelFileDescriptor = getContentResolver().openFileDescriptor(uris[i], "r");

            } catch (FileNotFoundException e) {
                e.printStackTrace();
                parcelFileDescriptor = null;
            }
            if (parcelFileDescriptor != null) {
                String name;
                int nameIndex = cursors[i].getColumnIndex(OpenableColumns.DISPLAY_NAME);
                cursors[i].moveToFirst();
                name = cursors[i].getString(nameIndex);
                String extension = PathUtils.getExtension(name);
                // isPlainFileName runs on File.getName(), which drops any directory part, so the
                // copy cannot be named after the temp folder itself or its parent.
                if (PathUtils.checkForValidUploads(extension) && isPlainFileName(new File(name).getName())) {
                    LocalFolder localFolder = new LocalFolder();
                    // FileOutputStream truncates an existing file, so a file of the same name
                    // already in the temp folder is overwritten.
                    String dummyPath = localFolder.getTempFolder() + "/" + new File(name).getName();
                    File tempFile = new File(dummyPath);
                    FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                    parcelFileDescriptor.describeContents();
                    InputStream inputStream = new FileInputStream(fileDescriptor);
                    OutputStream outputStream = null;
                    try {
                        outputStream = new FileOutputStream(tempFile);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }

                    int read;
                    // Copies in 1 KB chunks until read returns 0 or -1 at end of stream.
                    byte[] bytes = new byte[1024];
                    try {
                        while ((read = inputStream.read(bytes)) > 0) {
                            try {
                                outputStream.write(bytes, 0, read);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                    }
                    if (outputStream != null) {
                        try {
                            outputStream.flush();
                            inputStream.close();
                            outputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }

                    String filePath = tempFile.getPath();
                    file[count] = new File(filePath);
                    count++;
                }
            }
        }
        // Trims the array down to count, since the slots past count were never filled.
        if (count > 0) {
            validFiles = new File[count];
            for (int i = 0; i < count; i++) {
                validFiles[i] = file[i];
            }
            return validFiles;
        } else
            return null;

    }

    /**
     * Rejects the empty name and the two directory names "." and ".."; any other string passes.
     */
    private static boolean isPlainFileName(String fileName) {
        return !fileName.isEmpty() && !fileName.equals(".") && !fileName.equals("..");
    }

    /**
     * Resolves each URI to a filesystem path with PathUtils and keeps a File only for supported
     * extensions. Both returns give an array of uris.length slots, null where a URI was skipped,
     * and an exception ends the loop with the slots filled so far.
     */
    private File[] UploadFiles(Uri[] uris) {
        File[] file = new File[uris.length];
        try {
            for (int i = 0; i < uris.length; i++) {
                String filePath = PathUtils.getPath(getActivity(), uris[i]);
                // Drops a "/document/" segment that PathUtils may leave in the returned path.
                if (filePath.contains("/document/"))
                    filePath = filePath.replace("/document/", "");
                if (filePath != null) {
                    String extension = PathUtils.getExtension(filePath);
                    if (PathUtils.checkForValidUploads(extension)) {
                        file[i] = new File(filePath);
                    }
                }
            }
            return file;
        } catch (Exception e) {

        }
        return file;
    }

    /**
     * Single-URI version of the picker flow for an attachment: it copies the file through
     * getFilesToUpload, checks the display name's extension against the supported list and uploads
     * when online. Unlike the picker path it does not run checkforPrtAsm, and a null cursor ends
     * the method without a message.
     */
    private void uploadAttachedFile(Uri uri) {
        File[] filesToUpload = null;
        Uri[] uris;
        Cursor[] cursors;
        String[] projection = {OpenableColumns.DISPLAY_NAME};
        uris = new Uri[1];
        cursors = new Cursor[1];
        for (int i = 0; i < 1; i++) {
            uris[i] = uri;
            cursors[i] = getContentResolver().query(uris[i], projection, null, null, null);
        }

        if (cursors[0] != null) {
            filesToUpload = getFilesToUpload(uris, cursors);
            if (filesToUpload != null) {
                String name;
                // Reads the name from the cursor that getFilesToUpload already positioned, so it
                // is the same name that passed there.
                int nameIndex = cursors[0].getColumnIndex(OpenableColumns.DISPLAY_NAME);
                cursors[0].moveToFirst();
                name = cursors[0].getString(nameIndex);
                String extension = PathUtils.getExtension(name);
                if (extension != null) {
                    if (PathUtils.checkForValidUploads(extension)) {
                        if (InternetTasksUtils.isNetworkAvailable()) {
                            FileUploadTask fileUploadTask = new FileUploadTask(filesToUpload[0].getName(), "glovius", getActivity(), uploadProgressBar);
                            fileUploadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, filesToUpload);
                        } else
                            Toast.makeText(this, getString(R.string.plscheckinternet), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(this, "File Format not supported", Toast.LENGTH_SHORT).show();

                    }
                } else
                    Toast.makeText(this, getString(R.string.somethingwentwrong), Toast.LENGTH_SHORT).show();

            } else
                Toast.makeText(this, getString(R.string.somethingwentwrong), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Puts the fragment named by currentList into main_container. An empty currentList first adds
     * an own-files fragment under the literal "Glovius_FileList_Fragment" tag and then sets
     * currentList to the resource tag, so the next check also runs in the same call and replaces
     * it with a fresh fragment under that tag. Only a logged-in user can get the Dropbox list
     * back, and a currentList naming the shared list leaves the container unchanged.
     */
    private void loadRequiredFragment() {
        if (!credentials.isLoggedIn()) {

            if (FileListActivity.currentList.isEmpty()) {
                fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.add(R.id.main_container, new GloviusFileListFragment(),
                        "Glovius_FileList_Fragment");
                fragmentTransaction.commitAllowingStateLoss();
                FileListActivity.currentList = getString(R.string.gloviusfilelistfragment);
            }

            if (FileListActivity.currentList.equals(getString(R.string.gloviusfilelistfragment))) {
                fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.main_container, new GloviusFileListFragment(),
                        getString(R.string.gloviusfilelistfragment));
                fragmentTransaction.commitAllowingStateLoss();
                FileListActivity.currentList = getString(R.string.gloviusfilelistfragment);
            }

        } else {

            if (FileListActivity.currentList.isEmpty()) {
                fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.add(R.id.main_container, new GloviusFileListFragment(),
                        "Glovius_FileList_Fragment");
                fragmentTransaction.commitAllowingStateLoss();
                FileListActivity.currentList = getString(R.string.gloviusfilelistfragment);
            }

            if (FileListActivity.currentList.equals(getString(R.string.gloviusfilelistfragment))) {
                fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.main_container, new GloviusFileListFragment(),
                        getString(R.string.gloviusfilelistfragment));
                fragmentTransaction.commitAllowingStateLoss();
                FileListActivity.currentList = getString(R.string.gloviusfilelistfragment);
            }

            if (FileListActivity.currentList.equals(getString(R.string.dropboxfilelistfragment))) {
                fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.main_container, new DropboxFileListFragment(),
                        getString(R.string.dropboxfilelistfragment));
                fragmentTransaction.commitAllowingStateLoss();
                FileListActivity.currentList = getString(R.string.dropboxfilelistfragment);
            }
        }
    }

}
