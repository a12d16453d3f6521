/*
 * Drives FileListActivity and the screens it opens against a CloudServer that runs locally for
 * each test, and checks the results both on screen and in the server's data folder, which some
 * tests also fill in beforehand. setUp points the "cloud.root" system property at that server and
 * makes AsyncTask bodies run inline. It also resets the static list state (current list, paths,
 * Dropbox download holders and ListUtils.lastClickTime), so no test inherits another's place or
 * timing. The helpers launch activities, follow the intents they start, fill in text fields and
 * tap rows by name, sleeping a second before each tap. Tests that need to step through background
 * work swap the inline executor for a queue and drain it by hand.
 */
package com.melrilix.glovius;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.melrilix.cloud.RegisterTask;
import com.melrilix.cloud.ShareFileTask;
import com.melrilix.dropbox.DownloadFileList;
import com.melrilix.dropbox.DropboxFileItemRow;
import com.melrilix.dropbox.DropboxFileListAdapter;
import com.melrilix.dropbox.DropboxLoginActivity;
import com.melrilix.dropbox.GetFileId;
import com.melrilix.glovius.lib.GloviusFileItem;
import com.melrilix.glovius.lib.GloviusFilelistAdapter;
import com.melrilix.glovius.lib.SharedFileListAdapter;
import com.melrilix.stubs.cloudserver.CloudServer;
import com.melrilix.utils.ListUtils;
import com.melrilix.utils.LocalFolder;
import com.melrilix.utils.UserCredentials;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The file-list screen's jobs that go through the cloud service (the replacement server). */
@RunWith(RobolectricTestRunner.class)
public class FileListCloudScreensTest {

    /**
     * Each test gets fresh folders for the server's data and for files to upload, and they are
     * removed after the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private CloudServer server;
    private File serverData;

    @Before
    public void setUp() throws Exception {
        serverData = tmp.newFolder("server");
        // The server keeps its state as plain files under serverData, such as outbox, jobs and
        // dropbox/<account id>, so the tests can read and seed those folders directly.
        server = new CloudServer(serverData);
        System.setProperty("cloud.root", "http://127.0.0.1:" + server.start(0) + "/");
        // With Runnable::run, an AsyncTask's background work runs inside execute() itself, and
        // only its result callbacks wait on the paused main looper until idle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FileListActivity.currentList = "";
        FileListActivity.isWindowsBannerVisible = false;
        GloviusFilelistAdapter.currentPath = "/";
        GloviusFilelistAdapter.currentFolder = "/";
        DropboxFileListAdapter.currentPath = "/";
        // downloadingHolders is static, so holders left over from an earlier test would otherwise
        // still be counted as downloading.
        DropboxFileListAdapter.downloadingHolders.clear();
        ReflectionHelpers.setStaticField(ListUtils.class, "lastClickTime", -1000L);
    }

    @After
    public void tearDown() {
        // Stops the server so its port and threads do not outlive the test.
        server.stop();
    }

    private static void idle() {
        // Runs every task that is already due on the paused main looper; tasks posted with a delay
        // stay queued until the clock passes them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static FileListActivity launch() {
        FileListActivity activity = Robolectric.buildActivity(FileListActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        idle();
        return activity;
    }

    /**
     * Drains the started-intent queue in order and discards intents for other classes, so any
     * intent ahead of the match is lost to later calls. The first match is built through create,
     * start and resume, and if none is found an AssertionError names the missing class.
     */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent;
        while ((intent = shadowOf(from).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                T activity = Robolectric.buildActivity(type, intent).setup().get();
                idle();
                return activity;
            }
        }
        throw new AssertionError(type.getSimpleName() + " was not started");
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** An account made on the service, with this device logged in to it. */
    private static void signUp(FileListActivity list) {
        // The task body runs inline, and idle() then delivers its completion on the main looper,
        // after which this device counts as logged in to the new account.
        new RegisterTask(list, null).execute("ann@example.com", "secret", "Ann", "Lee", "IN");
        idle();
    }

    @Test
    public void registerFromSignInShowsPromoBannerThenSignInAgain() throws Exception {
        FileListActivity list = launch();
        list.findViewById(R.id.filelist_signin).performClick();
        LoginPage login = next(list, LoginPage.class);
        login.findViewById(R.id.register).performClick();
        // Tapping register closes the login page, and the registration screen arrives as its next
        // started activity.
        assertTrue(login.isFinishing());

        RegistrationActivityNative register = next(login, RegistrationActivityNative.class);
        type(register, R.id.fname, "Ann");
        type(register, R.id.lname, "Lee");
        type(register, R.id.email, "ann@example.com");
        type(register, R.id.password, "secret");
        type(register, R.id.confirmpassword, "secret");
        register.findViewById(R.id.register).performClick();
        idle();

        assertTrue(register.isFinishing());
        // Login state is read back from UserCredentials rather than from the screen, and the
        // drawer header below shows the new account's email.
        assertTrue(new UserCredentials().isLoggedIn());
        NavigationView drawer = list.findViewById(R.id.navigation_view);
        assertEquals("ann@example.com", ((TextView) drawer.getHeaderView(0).findViewById(R.id.header_email)).getText().toString());
        // A new (trial) account gets the promo banner once; "try it" mails the offer.
        WindowsAdBannerActivity banner = next(list, WindowsAdBannerActivity.class);
        banner.findViewById(R.id.try_it_button).performClick();
        idle();
        // The server writes one file into outbox for each mail it sends, so exactly one file means
        // exactly one offer mail.
        assertEquals(1, new File(serverData, "outbox").list().length);
        banner.findViewById(R.id.no_thanks_button).performClick();
        assertTrue(banner.isFinishing());

        // Signed out, the same account signs in with its password.
        new UserCredentials().logout();
        // Resets the list screen for a signed-out user, which brings the sign-in button back for
        // the tap that follows.
        list.resetData(list.getString(R.string.logout));
        idle();
        list.findViewById(R.id.filelist_signin).performClick();
        login = next(list, LoginPage.class);
        type(login, R.id.email, "ann@example.com");
        type(login, R.id.password, "secret");
        login.findViewById(R.id.login_button).performClick();
        idle();
        assertTrue(login.isFinishing());
        assertTrue(new UserCredentials().isLoggedIn());
        // Once the user is logged in, the sign-in button is gone from the list screen.
        assertEquals(View.GONE, list.findViewById(R.id.filelist_signin).getVisibility());
    }

    @Test
    public void connectDropboxListsItsFilesAndOpensOne() throws Exception {
        FileListActivity list = launch();
        signUp(list);
        // The server serves the linked Dropbox account's files from dropbox/<id>; connectDropbox
        // links the id "dbx-ann".
        File dropbox = new File(serverData, "dropbox/dbx-ann");
        dropbox.mkdirs();
        new FileOutputStream(new File(dropbox, "bracket.stp")).close();
        // pump.glovius is a zip holding a single "property" entry; bracket.stp is left empty.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(dropbox, "pump.glovius")))) {
            zip.putNextEntry(new ZipEntry("property"));
            zip.write("part".getBytes(StandardCharsets.UTF_8));
        }
        connectDropbox(list);

        assertNotNull(list.getSupportFragmentManager().findFragmentByTag("Dropbox_FileList_Fragment"));
        RecyclerView files = list.findViewById(R.id.dropbox_recycler);
        // Two rows are listed, with bracket.stp at position 0, so position 1 is pump.glovius.
        assertEquals(2, files.getAdapter().getItemCount());
        assertEquals("bracket.stp", ((TextView) files.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.newfilename)).getText().toString());

        // A tap has the model converted; as it already is, the same tap downloads it. The tasks run
        // in the background while the list is drawn, as on a device.
        ArrayDeque<Runnable> background = new ArrayDeque<>();
        // From here each AsyncTask is queued rather than run. The loop runs one task, then
        // advances the looper 20 ms so posted and delayed callbacks fire, and any task those
        // callbacks start joins the queue; it stops once nothing new is queued.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        files.findViewHolderForAdapterPosition(1).itemView.performClick();
        while (!background.isEmpty()) {
            background.poll().run();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // The conversion request shows up in the server's jobs folder under a name starting with
        // "Dropbox".
        assertTrue(new File(serverData, "jobs").list()[0].startsWith("Dropbox"));
        DropboxFileItemRow pump = ((DropboxFileListAdapter) files.getAdapter()).getFilteredData().get(1);
        assertTrue(pump.isLocalFile());
        // Listed again, it is the local copy, also after its cache of modified times was cut short.
        assertEquals(DropboxFileItemRow.DropboxFileType.Local, new DownloadFileList().getDropboxFiles("ann@example.com", "/", null).get(1).getType());
        // Truncating the cached modified-times file to zero bytes checks that listing still
        // returns both files and does not fail on the empty cache.
        new FileOutputStream(new File(LocalFolder.internalPath, "dropboxFileList")).close();
        assertEquals(2, new DownloadFileList().getDropboxFiles("ann@example.com", "/", null).size());

        // Waits a second so the second tap is not taken as a repeat of the first.
        SystemClock.sleep(1000);
        files.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent viewer = shadowOf(list).getNextStartedActivity();
        assertEquals(ViewerActivity.class.getName(), viewer.getComponent().getClassName());
        // The viewer gets the row's file id and a path to a file that exists on disk.
        assertEquals(pump.getFileid(), viewer.getStringExtra("fileid"));
        assertTrue(new File(viewer.getStringExtra("filepath")).isFile());
    }

    /** Links the Dropbox account "dbx-ann" from the drawer; the Dropbox list is shown. */
    private static void connectDropbox(FileListActivity list) {
        // Clears earlier started intents so that the next one read is the Dropbox login screen.
        shadowOf(list).clearNextStartedActivities();
        ((NavigationView) list.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.connectdropbox, 0);
        Intent login = shadowOf(list).getNextStartedActivity();
        assertEquals(DropboxLoginActivity.class.getName(), login.getComponent().getClassName());
        // Feeds the login screen's result straight to the list: an access token, the Dropbox id
        // "dbx-ann" and the account email.
        shadowOf(list).receiveResult(login, Activity.RESULT_OK,
                new Intent().putExtra("accesstoken", "token").putExtra("dbxid", "dbx-ann").putExtra("email", "ann@example.com"));
        idle();
    }

    /** A converted file whose id came while another list was shown downloads once, however often its row is drawn. */
    @Test
    public void dropboxFileConvertedWhileAwayDownloadsOnce() throws Exception {
        FileListActivity list = launch();
        signUp(list);
        File dropbox = new File(serverData, "dropbox/dbx-ann");
        dropbox.mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(dropbox, "pump.glovius")))) {
            zip.putNextEntry(new ZipEntry("property"));
        }
        connectDropbox(list);
        NavigationView drawer = list.findViewById(R.id.navigation_view);
        // Switches to the user's own files, so the Dropbox list is not on screen when the file id
        // arrives.
        drawer.getMenu().performIdentifierAction(R.id.myfiles, 0);
        idle();
        // The executor is still inline here, so the id is fetched and stored before the Dropbox
        // list is shown again.
        new GetFileId("/pump.glovius").execute("/pump.glovius", "1", "ann@example.com");
        idle();

        ArrayDeque<Runnable> background = new ArrayDeque<>();
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        drawer.getMenu().performIdentifierAction(R.id.dropboxfiles, 0);
        idle();
        // Runs only the first queued task and then delivers its callbacks; exactly one further
        // task (the download) must be queued after that.
        background.poll().run();
        idle();
        RecyclerView files = list.findViewById(R.id.dropbox_recycler);
        assertEquals(1, background.size());
        // Rebinding every row must not queue a second download; the queue size stays at 1.
        files.getAdapter().notifyDataSetChanged();
        idle();
        assertEquals(1, background.size());
    }

    @Test
    public void dropboxFolderTapsGoInAndBackComesOutOneLevelAtATime() throws Exception {
        FileListActivity list = launch();
        signUp(list);
        // Builds dropbox/dbx-ann/Pumps holding casing.stp and a subfolder Pump holding
        // impeller.stp.
        File pumps = new File(serverData, "dropbox/dbx-ann/Pumps");
        new File(pumps, "Pump").mkdirs();
        new FileOutputStream(new File(pumps, "casing.stp")).close();
        new FileOutputStream(new File(pumps, "Pump/impeller.stp")).close();
        connectDropbox(list);
        RecyclerView files = list.findViewById(R.id.dropbox_recycler);

        tapDropbox(files, "Pumps");
        tapDropbox(files, "Pump");
        assertEquals("impeller.stp\n", dropboxNames(files));
        list.onBackPressed();
        idle();
        // One back press leaves Pump and shows its parent, Pumps, with the folder Pump listed
        // before casing.stp.
        assertEquals("Pump\ncasing.stp\n", dropboxNames(files));
        list.onBackPressed();
        idle();
        // A second back press returns to the root, where only the folder Pumps is listed.
        assertEquals("/", DropboxFileListAdapter.currentPath);
        assertEquals("Pumps\n", dropboxNames(files));
    }

    private static void tapDropbox(RecyclerView files, String name) {
        SystemClock.sleep(1000);
        // The row's position is the name's index in the listed order. The holder must already be
        // bound, because findViewHolderForAdapterPosition gives null for a row that is not laid
        // out or for index -1.
        files.findViewHolderForAdapterPosition(Arrays.asList(dropboxNames(files).split("\n")).indexOf(name)).itemView.performClick();
        idle();
    }

    private static String dropboxNames(RecyclerView files) {
        StringBuilder names = new StringBuilder();
        // Names are read from the adapter's filtered data, which is what the rows show, and each
        // one is followed by a newline.
        for (DropboxFileItemRow row : ((DropboxFileListAdapter) files.getAdapter()).getFilteredData())
            names.append(row.getFilename()).append('\n');
        return names.toString();
    }

    private static void upload(FileListActivity list, File file) {
        // The upload button starts a file chooser; the chosen file comes back as the data URI of a
        // RESULT_OK result.
        list.findViewById(R.id.filelist_upload).performClick();
        Intent chooser = shadowOf(list).getNextStartedActivity();
        shadowOf(list).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        idle();
    }

    @Test
    public void uploadListNotificationDownloadAndSharedList() throws Exception {
        FileListActivity list = launch();
        signUp(list);
        // An empty bracket.stp is uploaded first, and the jobs folder then holds exactly one job.
        upload(list, tmp.newFile("bracket.stp"));
        RecyclerView files = list.findViewById(R.id.filelist_recycler);
        // The service keeps the upload; it cannot convert CAD files, so the list leaves it out.
        assertTrue(new File(serverData, "jobs").list().length == 1);

        // A STEP file that already is a viewer archive (a sample's, no analyze data) lists as converted.
        File model = new File(tmp.getRoot(), "pump.stp");
        // Copies a bundled raw sample into a file named pump.stp, so the upload is an ordinary
        // STEP name that holds archive content.
        Files.copy(list.getResources().openRawResource(R.raw.sample3conrod_jt), model.toPath());
        upload(list, model);
        assertTrue(names(files).contains("pump.stp"));
        GloviusFileItem pump = null;
        for (GloviusFileItem item : ((GloviusFilelistAdapter) files.getAdapter()).getFilteredData())
            if (item.getFileName().equals("pump.stp")) pump = item;
        // The list keeps each file's modified time in its cache in the app's data folder.
        try (ObjectInputStream cache = new ObjectInputStream(new FileInputStream(new File(LocalFolder.internalPath, "cloudFileList")))) {
            assertTrue(((java.util.Map<?, ?>) cache.readObject()).containsKey(pump.getFileNameToStore()));
        }
        // A tap downloads it, the next opens it; with no analyze data the viewer has no Analyze tab.
        shadowOf(list).clearNextStartedActivities();
        tap(files, "pump.stp");
        tap(files, "pump.stp");
        ViewerActivity opened = Robolectric.buildActivity(ViewerActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        idle();
        // The archive loaded into the viewer's renderer, so the model has at least one node.
        assertTrue(opened.glRenderer.actRenderer.modelRenderer.cont.nodeHierarchy.size() > 0);
        assertNull(((BottomNavigationView) opened.findViewById(R.id.bottom_navigationview)).getMenu().findItem(R.id.ic_analyze_toolbar));

        // Announced by a notification, it is downloaded and opened again.
        list.onNewIntent(new Intent(list, FileListActivity.class).putExtra("DownloadFile", true)
                .putExtra("fileId", pump.getFileid()).putExtra("fileName", "pump"));
        idle();

        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The confirmation message uses the string downloadthisfile filled in with the name
        // "pump".
        assertEquals(list.getString(R.string.downloadthisfile, "pump"), shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent viewer = shadowOf(list).getNextStartedActivity();
        assertEquals(ViewerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(pump.getFileid(), viewer.getStringExtra("fileid"));
        assertTrue(new File(viewer.getStringExtra("filepath")).isFile());

        // Shared with another user, it is in that user's "Shared with me" list.
        new ShareFileTask(list, "", "bob@example.com", null).execute(pump.getFileName(), pump.getFileid(), null);
        idle();
        // Registering the second user also logs this device in as that user, so the shared list
        // that opens next is theirs.
        new RegisterTask(list, null).execute("bob@example.com", "secret", "Bob", "Ray", "IN");
        idle();
        ((NavigationView) list.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.sharedfiles, 0);
        idle();
        RecyclerView shared = list.findViewById(R.id.shared_recycler);
        assertEquals("pump.stp", ((SharedFileListAdapter) shared.getAdapter()).getData().get(0).getFileName());
    }

    @Test
    public void folderTapsGoInAndBackComesOutOneLevelAtATime() throws Exception {
        // Models another of the service's clients filed in Ann's folders "/Pumps" and "/Pumps/Pump".
        for (String[] job : new String[][] { { "casing.glovius", "/Pumps" }, { "impeller.glovius", "/Pumps/Pump" } }) {
            // Each job is a job.properties file under jobs/<name>, owned by Ann, completed and
            // unlocked; its path field sets the folder it is listed in.
            File properties = new File(serverData, "jobs/" + job[0] + "/job.properties");
            properties.getParentFile().mkdirs();
            Files.write(properties.toPath(), ("owner=ann@example.com\nfilename=" + job[0] + "\npath=" + job[1]
                    + "\nstatus=Completed\nmodified=\nsize=1\nunlocked=true\n").getBytes(StandardCharsets.UTF_8));
        }
        FileListActivity list = launch();
        signUp(list);
        RecyclerView files = list.findViewById(R.id.filelist_recycler);
        // At the top only the folder Pumps shows, not casing.glovius, which sits inside it.
        assertTrue(names(files).contains("Pumps\n"));
        assertTrue(!names(files).contains("casing"));
        // A file deleted at the top stays gone when the list is refiltered on the way in and out.
        int row = 0;
        while (((GloviusFilelistAdapter) files.getAdapter()).getFilteredData().get(row).isFolder()) row++;
        String deleted = ((GloviusFilelistAdapter) files.getAdapter()).getFilteredData().get(row).getFileName();
        // A long press asks for confirmation, and its positive button deletes the file.
        files.findViewHolderForAdapterPosition(row).itemView.performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        tap(files, "Pumps");
        // Inside Pumps the file is listed first and then the subfolder Pump.
        assertEquals("casing.glovius\nPump\n", names(files));
        tap(files, "Pump");
        assertEquals("impeller.glovius\n", names(files));
        list.onBackPressed();
        assertEquals("casing.glovius\nPump\n", names(files));
        list.onBackPressed();
        // The second back press returns to the root path.
        assertEquals("/", GloviusFilelistAdapter.currentPath);
        assertTrue(names(files).contains("Pumps\n"));
        assertTrue(!names(files).contains(deleted + "\n"));
    }

    /** Taps the row of that name in the shown list, a second after the last tap. */
    private static void tap(RecyclerView files, String name) {
        // One second between taps keeps each tap from being treated as a repeat.
        SystemClock.sleep(1000);
        files.findViewHolderForAdapterPosition(Arrays.asList(names(files).split("\n")).indexOf(name)).itemView.performClick();
        idle();
    }

    private static String names(RecyclerView files) {
        StringBuilder names = new StringBuilder();
        for (GloviusFileItem item : ((GloviusFilelistAdapter) files.getAdapter()).getFilteredData())
            names.append(item.getFileName()).append('\n');
        return names.toString();
    }
}
