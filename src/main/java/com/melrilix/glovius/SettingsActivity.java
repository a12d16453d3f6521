/*
 * Shows account and app settings as a vertical list and acts on taps. createItemsList fills a
 * shared list with StringPairInfo rows (key plus value) and UserInternalInfo rows (title plus
 * icon) for the adapter. The touch listener reads the same list by position and picks an action by
 * comparing the row's text with string resources. Actions open the subscription screen, a
 * measurement unit picker, mail choosers, the store listing, or a confirm dialog for sign-out and
 * clearing storage. The clear action runs on a background task that rebuilds the list and
 * refreshes the adapter when done.
 */
package com.melrilix.glovius;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melrilix.glovius.lib.RecyclerItemClickListener;
import com.melrilix.glovius.lib.SettingActivityAdapter;
import com.melrilix.glovius.lib.StringPairInfo;
import com.melrilix.glovius.lib.UnRegisterDeviceFromNotificationHubTask;
import com.melrilix.glovius.lib.UserInternalInfo;
import com.melrilix.inappbilling.InAppActivity;
import com.melrilix.utils.EventTracker;
import com.melrilix.utils.FileListClientHolder;
import com.melrilix.utils.InternetTasksUtils;
import com.melrilix.utils.LocalFolder;
import com.melrilix.utils.UserCredentials;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class SettingsActivity extends AppCompatActivity {

    SettingActivityAdapter mAdapter;
    Toolbar toolbar;
    /**
     * Holds the rows in display order; click handling indexes into this list by adapter position,
     * so it must stay in step with what the adapter shows.
     */
    ArrayList<Object> itemsList = new ArrayList<Object>();
    UserCredentials credentials = new UserCredentials();
    private RecyclerView recyclerView;
    /**
     * Kept in a field so the single-choice listener, built before the dialog exists, can reach the
     * dialog's Ok button.
     */
    AlertDialog measurementUnitSelectinDialog;
    /**
     * Set only when the user taps an option, and Ok stays disabled until then, so a save from this
     * dialog always follows a tap.
     */
    String selectedMeasureUnit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // Locks orientation only where the boolean resource asks for it, which can vary by device
        // configuration.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        toolbar = (Toolbar) findViewById(R.id.filelist_app_bar);
        setSupportActionBar(toolbar);
        setTitle(getResources().getString(R.string.settings));
        toolbar.setTitleTextColor(Color.WHITE);

        EventTracker.SendCustomFirebaseScreen("SettingScreen");
        // Tints the back arrow white to match the toolbar title colour.
        Drawable upArrow = ContextCompat.getDrawable(getActivity(), R.drawable.abc_ic_ab_back_material);
        upArrow.setColorFilter(ContextCompat.getColor(getActivity(), R.color.white), PorterDuff.Mode.SRC_ATOP);

        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        recyclerView = findViewById(R.id.settings_recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // createItemsList fills itemsList before the adapter is built, and the click listener
        // added next reads that same list.
        mAdapter = new SettingActivityAdapter(createItemsList(), getActivity());
        recyclerView.setAdapter(mAdapter);
        addClickListener();
        mAdapter.notifyDataSetChanged();
    }

    /**
     * The item argument is the unit row's list position, passed through so the Ok handler can
     * update that row.
     */
    public void showMeasurementUnitDialog(int item) {
        measurementUnitSelectinDialog = createDialog(item);
        measurementUnitSelectinDialog.setCanceledOnTouchOutside(false);
        measurementUnitSelectinDialog.show();
        // Disabling Ok after show, once the button exists, forces a choice tap before a unit can
        // be saved.
        measurementUnitSelectinDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
    }

    public AlertDialog createDialog(final int item) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final String[] array = getResources().getStringArray(R.array.measurement_units);
        // Pre-selects the stored unit; when it matches no array entry, the first entry is checked.
        int itemToCheck = getCheckedItem(array);
        builder.setTitle("Select Units")
                .setSingleChoiceItems(array, itemToCheck, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Records the choice but saves nothing until Ok; Cancel discards it.
                        selectedMeasureUnit = array[which];
                        measurementUnitSelectinDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                    }
                })
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Saves the unit, then tells the adapter which row to change before
                        // redrawing.
                        credentials.setMeasureUnit(selectedMeasureUnit);
                        mAdapter.updateMeasureUnit(item);
                        mAdapter.notifyDataSetChanged();
                        EventTracker.SendCustomAction("App_MeasurementUnit");
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog dialog = builder.create();
        return dialog;
    }

    private int getCheckedItem(String[] array) {
        int checked = 0;

        // Linear scan against the stored unit; with a three-entry array whose second entry equals
        // the stored value it returns 1, and no match leaves 0.
        for (int count = 0; count < array.length; count++) {
            String unit = array[count];
            if (credentials.getMeasureUnit().equals(unit)) {
                checked = count;
                break;
            }
        }
        return checked;
    }

    private void addClickListener() {
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getApplicationContext(), new RecyclerItemClickListener.OnItemClickListener() {
            // Dispatch is by text, not position: each branch compares the tapped row's key or
            // title with a string resource, so rows stay clickable wherever createItemsList places
            // them.
            @Override
            public void onItemClick(View view, int position) {
                Object object = itemsList.get(position);
                if (object instanceof StringPairInfo) {

                    StringPairInfo info = (StringPairInfo) object;
                    // Opens the subscription screen, tagging the caller so that screen knows it
                    // came from settings, and closes this one.
                    if (info.getKey().equals(getResources().getString(R.string.subscribetoglovius))) {
                        EventTracker.SendCustomAction("App_Account_Subscribe");
                        Intent inAppActivityIntent = new Intent(getActivity(), InAppActivity.class);
                        inAppActivityIntent.putExtra(getString(R.string.caller), getString(R.string.settingactivity));
                        startActivity(inAppActivityIntent);
                        finish();
                    }

                    // Only the unit row reacts here; other StringPairInfo rows such as email or
                    // plan ignore taps.
                    if (info.getKey().equals(getResources().getString(R.string.measurementunit))) {
                        showMeasurementUnitDialog(position);
                    }
                }
                if (object instanceof UserInternalInfo) {
                    UserInternalInfo info = (UserInternalInfo) object;


                    if (info.getTitle().equals(getResources().getString(R.string.emailsupport))) {
                        EventTracker.SendCustomAction("App_Account_Support");
                        sendEmailSupport();
                    }

                    if (info.getTitle().equals(getResources().getString(R.string.inviteafriend))) {
                        EventTracker.SendCustomAction("App_Account_Invite");
                        sendEmailToFriend();
                    }

                    if (info.getTitle().equals(getResources().getString(R.string.reviewglovius))) {
                        EventTracker.SendCustomAction("App_Account_Rate");
                        playstoreReview();
                    }

                    // Sign-out and clear share one confirm dialog; the positive button text
                    // chooses the action later.
                    if (info.getTitle().equals(getResources().getString(R.string.signout))) {
                        final String signoutMessage = getResources().getString(R.string.signoutmessage);
                        final String positiveButtonMessage = getResources().getString(R.string.signout);
                        createAlertDialog(signoutMessage, positiveButtonMessage);
                    }

                    if (info.getTitle().equals(getResources().getString(R.string.clearlocalstorage))) {
                        final String clearInternalStorageMessage = getResources().getString(R.string.clearcachemessage);
                        final String positiveButtonMessage = getResources().getString(R.string.clear);
                        createAlertDialog(clearInternalStorageMessage, positiveButtonMessage);
                    }

                }
            }
        }));
    }

    /**
     * The positive button label doubles as the action selector: the handler compares it with the
     * sign-out and clear strings.
     */
    private void createAlertDialog(final String message, final String positiveButtonMessage) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage(message);
        builder.setPositiveButton(positiveButtonMessage, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                if (positiveButtonMessage.equals(getResources().getString(R.string.signout))) {
                    EventTracker.SendCustomAction("App_Account_Logout");
                    // Unregisters the device from notifications on a background task.
                    new UnRegisterDeviceFromNotificationHubTask().execute();
                }
                finish();
                if (positiveButtonMessage.equals(getResources().getString(R.string.clear))) {
                    EventTracker.SendCustomAction("App_Account_Clear");
                    // The clear task is built with the file list holder's activity rather than
                    // this one, so its progress dialog appears there after settings closes.
                    ClearInternalFilesData clearInternalFilesData = new ClearInternalFilesData(FileListClientHolder.getClient().getActivity());
                    clearInternalFilesData.execute();
                }
            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setTitle("Are you sure?");
        builder.show();
    }

    private void playstoreReview() {
        // Does nothing without a network connection; otherwise opens the app's store listing
        // through a market URI.
        if (InternetTasksUtils.isNetworkAvailable()) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("market://details?id=com.melrilix.glovius"));
            startActivity(i);
        }
    }

    private ArrayList<Object> createItemsList() {
        // Clearing first lets the method run again, as it does after storage is cleared, without
        // duplicating rows.
        if (itemsList.size() > 0) {
            itemsList.clear();
        }
        // Account rows sit in a try block, so an exception such as a day count that does not parse
        // as an integer stops the remaining account rows while the settings rows below are still
        // added.
        try {
            itemsList.add(new StringPairInfo(getResources().getString(R.string.email), credentials.getEmail()));


            // Adds a plan row only for the two recognised plan values; any other plan adds none.
            if (credentials.getUserPlan().equals(getString(R.string.gloviusannualinapp))) {
                itemsList.add(new StringPairInfo("Plan", getString(R.string.gloviuscloudannual)));
            }
            if (credentials.getUserPlan().equals(getString(R.string.gloviusfree))) {
                itemsList.add(new StringPairInfo("Plan", getString(R.string.gloviusfreeplan)));
            }


            // An active status adds the renew row with the day count, e.g. "30" becomes "30 days";
            // a non-integer count throws into the catch below.
            if (Integer.parseInt(credentials.getRemainingDays()) > 1) {
                if (credentials.getStatus().equals(getString(R.string.active))) {
                    itemsList.add(new StringPairInfo(getResources().getString(R.string.renewin), credentials.getRemainingDays() + " days"));
                }
            } else {
                if (credentials.getStatus().equals(getString(R.string.active))) {
                    itemsList.add(new StringPairInfo(getResources().getString(R.string.renewin), credentials.getRemainingDays() + " days"));
                }
            }
        } catch (Exception ex) {
        }
        itemsList.add(new StringPairInfo(getResources().getString(R.string.measurementunit), credentials.getMeasureUnit()));
        itemsList.add(new StringPairInfo(getResources().getString(R.string.localstorage), getInternalMemory()));
        itemsList.add(new UserInternalInfo(getResources().getString(R.string.clearlocalstorage), R.drawable.ic_trash_icon));
        itemsList.add(new UserInternalInfo(getResources().getString(R.string.emailsupport), R.drawable.ic_mail_icon));
        itemsList.add(new UserInternalInfo(getResources().getString(R.string.inviteafriend), R.drawable.ic_invitefriend_icon));
        // The subscribe row appears only when the status is not active, with an empty value beside
        // its label.
        if (!credentials.getStatus().equals(getString(R.string.active))) {
            itemsList.add(new StringPairInfo(getResources().getString(R.string.subscribetoglovius), ""));
        }
        itemsList.add(new UserInternalInfo(getResources().getString(R.string.reviewglovius), R.drawable.ic_review_icon));
        itemsList.add(new UserInternalInfo(getResources().getString(R.string.signout), R.drawable.ic_logout_icon));
        return itemsList;
    }

    /**
     * Adds the app data folder size and the files directory size, then scales by 1024 using
     * integer division.
     */
    public String getInternalMemory() {
        String measureUnit;
        LocalFolder localFolder = new LocalFolder();

        File cacheFile = new File(localFolder.getAppDataFolder());
        // findSizeRecursive accumulates into a shared static total; reading it and zeroing it
        // right after keeps each folder's figure separate and leaves the total at zero for the
        // next caller.
        LocalFolder.findSizeRecursive(cacheFile);
        long sizeCache = LocalFolder.getTotalSizeOccupied();
        LocalFolder.setTotalSizeOccupied(0L);

        LocalFolder.findSizeRecursive(getFilesDir());
        long sizeFile = LocalFolder.getTotalSizeOccupied();
        LocalFolder.setTotalSizeOccupied(0L);

        // Worked case: 3,145,728 bytes gives 3072 Kb, which is at least 1024, so the result is "3
        // MB"; 1,500 Kb truncates to "1 MB", and 900 Kb stays "900 Kb".
        long size = (sizeCache + sizeFile) / 1024; // Get size and convert bytes into Kb.
        if (size >= 1024) {
            size = size / 1024;
            measureUnit = size + " MB";
            // A second step turns MB into GB; e.g. 2048 MB gives "2 GB".
            if (size >= 1024) {
                size = size / 1024;
                measureUnit = size + " GB";
            }
        } else {
            measureUnit = String.valueOf(size) + " Kb";
        }
        return measureUnit;
    }

    private void sendEmailSupport() {
        // Each setType call replaces the previous one, so the chooser receives a message/rfc822
        // intent carrying the support address and subject.
        Intent feedbackMailIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
        feedbackMailIntent.setType("application/octet-stream");
        feedbackMailIntent.setType("text/html");

        feedbackMailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"support@app.example"});
        feedbackMailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Glovius Support");
        feedbackMailIntent.setType("message/rfc822");

        startActivity(Intent.createChooser(feedbackMailIntent, "Choose an Email client :"));
    }

    private void sendEmailToFriend() {
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        // The invite body is HTML read from a raw resource and converted with Html.fromHtml; the
        // subject starts with the user's email.
        String bodyText = readInviteaFriendTextFile();
        emailIntent.setType("text/html");
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, Html.fromHtml(bodyText));
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, credentials.getEmail() + " " + getResources().getString(R.string.invitationsubject));
        startActivity(Intent.createChooser(emailIntent, "Choose an Email client :"));

    }

    /**
     * Reads the raw resource line by line, appending a newline after each; on an IOException it
     * returns whatever text was read so far, possibly empty.
     */
    public String readInviteaFriendTextFile() {
        InputStream inputStream = getResources().openRawResource(R.raw.invite_a_friend);

        StringBuilder textBuilder = new StringBuilder();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            while ((line = reader.readLine()) != null) {
                textBuilder.append(line);
                textBuilder.append('\n');
            }
            reader.close();
        } catch (IOException e) {
        }
        return textBuilder.toString();
    }

    /**
     * Returns this activity as a Context, so helpers that want an activity get SettingsActivity
     * itself.
     */
    private Context getActivity() {
        return SettingsActivity.this;
    }

    /**
     * Clears local app data off the main thread behind a progress dialog, then rebuilds the rows
     * so the storage size and other values reflect the cleared state.
     */
    public class ClearInternalFilesData extends AsyncTask {
        private ProgressDialog dialog;
        Context context;

        public ClearInternalFilesData(Context context) {
            this.context = context;
            // The dialog uses the context passed in, which createAlertDialog takes from the file
            // list holder.
            dialog = new ProgressDialog(context);
        }

        @Override
        protected void onPreExecute() {
            dialog.setMessage("Please wait");
            dialog.show();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            LocalFolder localFolder = new LocalFolder();
            // Runs on a background thread; the returned true is not read by onPostExecute.
            localFolder.clearData();
            return true;
        }

        @Override
        protected void onPostExecute(Object o) {
            dialog.dismiss();
            // Runs on the main thread, so rebuilding itemsList and notifying the adapter happen
            // where UI changes are allowed.
            createItemsList();
            mAdapter.notifyDataSetChanged();
        }
    }
}
