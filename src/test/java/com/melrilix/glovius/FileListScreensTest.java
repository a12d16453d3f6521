/*
 * Drives FileListActivity the way a user would, with no server behind it: "cloud.root" points at
 * port 1, so cloud calls fail right away. setUp runs AsyncTasks inline, grants storage permission
 * and resets the static list place and click time, so no test starts where another left off. logIn
 * writes a user id, email and status into the "MyPrefsFile" shared preferences, and the screen
 * then acts as signed in. tapRow sends a real touch down and up at a row's centre, because a
 * performClick on the row view is not used for the settings list; settingsRow reads a row back as
 * "title=value".
 */
package com.melrilix.glovius;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.melrilix.glovius.lib.GloviusFileItem;
import com.melrilix.glovius.lib.GloviusFilelistAdapter;
import com.melrilix.utils.JsonToObject;
import com.melrilix.utils.ListUtils;
import com.melrilix.utils.LocalFolder;
import com.melrilix.utils.UserCredentials;
import com.melrilix.inappbilling.InAppActivity;
import com.google.android.material.navigation.NavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/** The file-list screen's jobs, started the way a user starts them. */
@RunWith(RobolectricTestRunner.class)
public class FileListScreensTest {

    /**
     * Taken in setUp; it is used for preferences, permissions and the files folder.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // No server runs here: cloud calls fail at once instead of going out.
        System.setProperty("cloud.root", "http://127.0.0.1:1/");
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The list screen keeps its place in static fields, as over one process's life.
        FileListActivity.currentList = "";
        GloviusFilelistAdapter.currentPath = "/";
        GloviusFilelistAdapter.currentFolder = "/";
        // Clears the last click time, so the first tap in a test is not taken as a repeat of one
        // from an earlier test.
        ReflectionHelpers.setStaticField(ListUtils.class, "lastClickTime", -1000L);
    }

    private FileListActivity launch(Intent intent) {
        // setup() runs create, start and resume with the given intent, and idle() then delivers
        // what those steps posted.
        FileListActivity activity = Robolectric.buildActivity(FileListActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private FileListActivity launch() {
        return launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void logIn() {
        // commit() writes synchronously, so the account is in place before launch() reads it.
        app.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).edit()
                .putString("userId", "0123456789abcdef0123456789abcdef0123")
                .putString("userEmail", "user@example.com")
                .putString("status", "active").commit();
    }

    private static RecyclerView fileList(FileListActivity activity) {
        return activity.findViewById(R.id.filelist_recycler);
    }

    private static String rowName(RecyclerView list, int position) {
        // The row must already be bound, because findViewHolderForAdapterPosition gives null for a
        // row that is not laid out.
        android.widget.TextView name = list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.gl_filename);
        return name.getText().toString();
    }

    @Test
    public void startShowsSampleModelsAndSignInForLoggedOutUser() {
        FileListActivity activity = launch();

        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("Glovius_FileList_Fragment"));
        int samples = 0;
        for (GloviusFileItem item : ((GloviusFilelistAdapter) fileList(activity).getAdapter()).getFilteredData())
            if (item.getType() == GloviusFileItem.GloviusFileType.Sample) samples++;
        // A logged-out user sees twelve sample rows in the list.
        assertEquals(12, samples);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.filelist_signin).getVisibility());
        // The drawer is hidden until someone signs in.
        assertEquals(View.GONE, activity.findViewById(R.id.navigation_view).getVisibility());

        activity.findViewById(R.id.filelist_signin).performClick();
        assertEquals(LoginPage.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void tappingSampleOpensItInViewer() {
        FileListActivity activity = launch();
        int sample = 0;
        while (((GloviusFilelistAdapter) fileList(activity).getAdapter()).getFilteredData().get(sample).getType()
                != GloviusFileItem.GloviusFileType.Sample) sample++;
        String name = rowName(fileList(activity), sample);

        fileList(activity).findViewHolderForAdapterPosition(sample).itemView.performClick();

        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(ViewerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(name, viewer.getStringExtra("filename"));
        assertEquals("sample", viewer.getStringExtra("filetype"));
        assertTrue(new File(viewer.getStringExtra("filepath")).isFile());
    }

    @Test
    public void fileFromAnotherAppOpensOrAsksToSignInForUpload() throws Exception {
        // An empty .glovius file opened from outside goes straight to the viewer, which gets the
        // name without its extension, "pump".
        File model = new File(app.getFilesDir(), "pump.glovius");
        new FileOutputStream(model).close();
        FileListActivity activity = launch(new Intent(Intent.ACTION_VIEW, Uri.fromFile(model)));

        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(ViewerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals("pump", viewer.getStringExtra("filename"));

        // Any other file is an upload, which needs an account first.
        File other = new File(app.getFilesDir(), "pump.stp");
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.fromFile(other)));
        idle();
        assertEquals(LoginPage.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void uploadPicksAFileWhenLoggedIn() {
        logIn();
        FileListActivity activity = launch();
        // Clears intents started during launch so the chooser is the next one read.
        shadowOf(activity).clearNextStartedActivities();

        activity.findViewById(R.id.filelist_upload).performClick();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual GET_CONTENT request in EXTRA_INTENT.
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals(View.GONE, activity.findViewById(R.id.filelist_signin).getVisibility());
    }

    @Test
    public void longPressDeletesLocalFileAfterConfirming() {
        FileListActivity activity = launch();
        RecyclerView list = fileList(activity);
        String name = rowName(list, 0);
        int rows = list.getAdapter().getItemCount();
        // A local row is stored in the app data folder as its fileNameToStore plus ".glovius".
        File stored = new File(new LocalFolder().getAppDataFolder(),
                ((GloviusFilelistAdapter) list.getAdapter()).getFilteredData().get(0).getFileNameToStore() + ".glovius");
        assertTrue(stored.isFile());

        list.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals(rows - 1, list.getAdapter().getItemCount());
        // After the delete one row fewer is shown, row 0 shows another name, and the stored file
        // is gone.
        assertTrue(!name.equals(rowName(list, 0)));
        assertTrue(!stored.exists());
    }

    @Test
    public void drawerOpensSharedListAndSettings() {
        logIn();
        FileListActivity activity = launch();
        NavigationView drawer = activity.findViewById(R.id.navigation_view);
        assertTrue(drawer.getVisibility() != View.GONE);

        drawer.getMenu().performIdentifierAction(R.id.sharedfiles, 0);
        idle();
        // The shared list shows up as its own fragment, with its own recycler.
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("Shared_FileList_Fragment"));
        assertNotNull(activity.findViewById(R.id.shared_recycler));

        shadowOf(activity).clearNextStartedActivities();
        drawer.getMenu().performIdentifierAction(R.id.settings, 0);
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void sharedRowShowsItsOwnAnalysisAfterARowAboveIsDeleted() {
        logIn();
        FileListActivity activity = launch();
        ((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.sharedfiles, 0);
        idle();
        ArrayList<GloviusFileItem> items = new ArrayList<>();
        // Builds two cloud items, gear and pump, each with analysis data whose NODENAME is the
        // item's own name.
        for (String name : new String[]{"gear", "pump"}) {
            GloviusFileItem item = new GloviusFileItem();
            item.setFileid(name);
            item.setFileName(name + ".stp");
            item.setFileNameToStore(name + ".stp");
            item.setType(GloviusFileItem.GloviusFileType.Cloud);
            item.setAnalyzeData(JsonToObject.jsonToObjAnalyzeData("{\"NODENAME\":\"" + name + "\"}"));
            items.add(item);
        }
        // With the shared list on screen, this call fills it with the two items.
        activity.updateCloudFileList(items, true);
        idle();
        RecyclerView shared = activity.findViewById(R.id.shared_recycler);
        // Deletes the first row, gear, so pump moves up to position 0.
        shared.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // The row left, now first, shows the analysis of its own file.
        shared.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.analyse_info).performClick();
        AlertDialog analysis = ShadowAlertDialog.getLatestAlertDialog();
        // Tapping the analysis button opens a new dialog that is showing, separate from the delete
        // confirmation.
        assertTrue(analysis != confirm && analysis.isShowing());
    }

    private static void tapRow(RecyclerView rows, int position) {
        // Scrolling first makes sure the row is bound before its holder is looked up.
        rows.scrollToPosition(position);
        idle();
        View row = rows.findViewHolderForAdapterPosition(position).itemView;
        // The row's centre in the recycler's own coordinates is computed from the row's offset
        // plus half its size.
        float x = row.getX() + row.getWidth() / 2f, y = row.getY() + row.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        // A DOWN followed by an UP 10 ms later at the same point reaches the RecyclerView as a
        // tap.
        rows.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        rows.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    private static String settingsRow(RecyclerView rows, int position) {
        rows.scrollToPosition(position);
        idle();
        android.widget.TextView title = rows.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.title1);
        android.widget.TextView value = rows.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.data);
        return title.getText() + "=" + value.getText();
    }

    private SettingsActivity openSettings(FileListActivity list) {
        shadowOf(list).clearNextStartedActivities();
        ((NavigationView) list.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.settings, 0);
        // Builds the settings screen from the intent the drawer started, so it receives the same
        // extras.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        idle();
        return settings;
    }

    @Test
    public void settingsChangeUnitOfferSubscriptionAndSignOut() throws Exception {
        logIn();
        // Overrides the status written by logIn with "trialended" before launch.
        app.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).edit().putString("status", "trialended").commit();
        FileListActivity list = launch();
        // The system runs the push registration service the screen starts; it stores the device token.
        Robolectric.buildService(GCMRegistrationIntentService.class, shadowOf(list).getNextStartedService()).create().startCommand(0, 1);
        idle();
        SettingsActivity settings = openSettings(list);
        RecyclerView rows = settings.findViewById(R.id.settings_recycler_view);
        assertEquals("Email=user@example.com", settingsRow(rows, 0));

        tapRow(rows, 1);
        androidx.appcompat.app.AlertDialog units = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Picks the unit at list position 4 and confirms it, after which row 1 reads measurement
        // unit = inch.
        units.getListView().performItemClick(null, 4, 4);
        units.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(settings.getString(R.string.measurementunit) + "=" + settings.getString(R.string.inch), settingsRow(rows, 1));

        tapRow(rows, 6);
        // Row 6 starts InAppActivity and closes settings, so settings has to be opened again
        // afterwards.
        assertEquals(InAppActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertTrue(settings.isFinishing());

        // A downloaded model and its unzipped copy in the app's folders go with the account.
        File model = new File(new LocalFolder().getAppDataFolder(), "a1pump.stp.glovius");
        new FileOutputStream(model).close();
        File unzipped = new File(LocalFolder.internalPath, "files/a1pump.stp.glovius");
        // mkdirs() returns true only if it creates the folder, so this also proves the folder did
        // not exist before.
        assertTrue(new File(LocalFolder.internalPath).isDirectory() && unzipped.mkdirs());
        settings = openSettings(list);
        rows = settings.findViewById(R.id.settings_recycler_view);
        // The last settings row signs out once its dialog is confirmed.
        tapRow(rows, rows.getAdapter().getItemCount() - 1);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(!new UserCredentials().isLoggedIn());
        // Signing out removes both the model and its unzipped folder, and the list shows the
        // sign-in button again.
        assertTrue(!model.exists() && !unzipped.exists());
        assertEquals(View.VISIBLE, list.findViewById(R.id.filelist_signin).getVisibility());
    }
}
