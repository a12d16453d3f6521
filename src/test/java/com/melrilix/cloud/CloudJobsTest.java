/*
 * Drives the app's cloud tasks end to end against a CloudServer on a local port, with one Host
 * object standing in for the file list, viewer and purchase screens. Each test signs users up,
 * uploads a zipped model, runs list, share, download, delete or purchase tasks, and checks what
 * reached the Host, the toasts shown and the files left on disk. Task work runs inline and idle()
 * delivers the results, so the steps run strictly in order. Pointing cloud.root at a dead port or
 * at a socket that drops connections exercises the failure paths.
 */
package com.melrilix.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.credentials.CredentialsClient;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.melrilix.dropbox.DropboxFileItemRow;
import com.melrilix.glovius.lib.GloviusFileItem;
import com.melrilix.glovius.lib.LoadLocalFileTask;
import com.melrilix.opengl.OGLRenderer;
import com.melrilix.stubs.cloudserver.CloudServer;
import com.melrilix.utils.FileListClient;
import com.melrilix.utils.FileListClientHolder;
import com.melrilix.utils.InAppClient;
import com.melrilix.utils.InAppClientHolder;
import com.melrilix.utils.LocalFolder;
import com.melrilix.utils.UserCredentials;
import com.melrilix.utils.ViewerClient;
import com.melrilix.utils.ViewerClientHolder;
import com.geometric.glovius.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The cloud jobs that no screen test runs, and the error paths, through the app's own tasks against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class CloudJobsTest {
    static {
        // FileListActivity loads the native library (the downloads' unzip) when the app starts; these tests start no screen.
        System.loadLibrary("GLES20Fix");
    }

    /**
     * Holds the server's data folder and the built model; JUnit deletes it after each test, so
     * every test starts with an empty service.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private CloudServer server;
    private File serverData;
    /**
     * The single object registered as all three clients; tasks report to it, and its recorded
     * calls are what the tests check.
     */
    private Host host;

    @Before
    public void setUp() throws Exception {
        serverData = tmp.newFolder("server");
        server = new CloudServer(serverData);
        // start(0) lets the system pick a free port; the tasks build their URLs from cloud.root,
        // so this aims them at this server.
        System.setProperty("cloud.root", "http://127.0.0.1:" + server.start(0) + "/");
        // Runs each task's background step inline on the calling thread, leaving only its
        // main-thread callbacks for idle() to deliver.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // A real Robolectric activity, so the strings, toasts and dialogs the tasks make actually
        // work.
        host = new Host(Robolectric.buildActivity(AppCompatActivity.class).setup().get());
        // Tasks find the screens only through these holders; registering the same Host in all
        // three sends every callback to one recorder.
        FileListClientHolder.setClient(host);
        ViewerClientHolder.setClient(host);
        InAppClientHolder.setClient(host);
    }

    @After
    public void tearDown() {
        server.stop();
        // The app's folders outlive a test: drop the models these tests stored there.
        for (File f : new File(new LocalFolder().getAppDataFolder()).listFiles((parent, name) -> name.contains("pump")))
            LocalFolder.deleteRecursive(f);
    }

    /**
     * Runs everything queued on the paused main looper, which is where the tasks' completion
     * callbacks and toasts arrive.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String string(int id) {
        return host.activity.getString(id);
    }

    /**
     * Registering stores the new user's credentials on the device, so the id is read back from
     * them and the tasks that follow act as that user; calling it with another email switches
     * user.
     */
    private String signUp(String email) {
        new RegisterTask(host.activity, null).execute(email, "secret", "Ann", "Lee", "IN");
        idle();
        return new UserCredentials().getId();
    }

    /** Uploads a viewer archive holding a part and its analyze data. */
    private GloviusFileItem uploadPump() throws Exception {
        // A zip named with .glovius holding a property entry and a pump.json with one Analyse
        // node, the layout the download test later finds unpacked.
        File model = tmp.newFile("pump.glovius");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(model))) {
            zip.putNextEntry(new ZipEntry("property"));
            zip.write("part".getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("pump.json"));
            zip.write("{\"feature\":{\"Analyse\":[{\"NODENAME\":\"Pump\"}]}}".getBytes(StandardCharsets.UTF_8));
        }
        new FileUploadTask(model.getName(), "glovius", host.activity, null).execute(model);
        idle();
        assertTrue(host.calls.contains("updateUI:refreshfilelist"));
        // The service is fresh for each test, so the uploaded file is the only item in the owner's
        // list.
        return myFiles().get(0);
    }

    private ArrayList<GloviusFileItem> myFiles() {
        // The listing hands its result to updateCloudFileList, so the return is whatever list the
        // Host last received.
        new GetCloudFilesTask(false).execute();
        idle();
        return host.cloudFiles;
    }

    /** Error paths: an account made twice, a wrong password, an empty list, and the service down. */
    @Test
    public void failuresShowMessagesInsteadOfCrashing() throws Exception {
        signUp("ann@example.com");
        assertTrue(myFiles().isEmpty());
        // Registering the same email again is refused with a toast rather than an exception.
        signUp("ann@example.com");
        assertEquals(string(R.string.alreadyamemberpleaselogin), ShadowToast.getTextOfLatestToast());
        new LoginTask(host.activity).execute("ann@example.com", "wrong");
        idle();
        assertEquals(string(R.string.loginfail), ShadowToast.getTextOfLatestToast());

        // Nothing listens on loopback port 1, so every following request fails to connect, even
        // the login with the right password.
        System.setProperty("cloud.root", "http://127.0.0.1:1/");
        new RegisterTask(host.activity, null).execute("bob@example.com", "secret", "Bob", "Ray", "IN");
        idle();
        assertEquals(string(R.string.registerfail), ShadowToast.getTextOfLatestToast());
        new LoginTask(host.activity).execute("ann@example.com", "secret");
        idle();
        assertEquals(string(R.string.loginfail), ShadowToast.getTextOfLatestToast());
        new AsyncAccountInfoTask().execute("ann@example.com", new UserCredentials().getId());
        idle();
        assertEquals(string(R.string.errorinretrievingaccountinfo), ShadowToast.getTextOfLatestToast());
        // Cleared first so the check proves the failed listing still delivered an empty list; a
        // skipped callback would leave null and make isEmpty throw.
        host.cloudFiles = null;
        assertTrue(myFiles().isEmpty());
    }

    /** A service whose secure connection fails asks for an update and takes the spinner down. */
    @Test
    public void failedHandshakeAsksForAnUpdateAndClosesTheSpinner() throws Exception {
        signUp("ann@example.com");
        // A plain socket that accepts and at once closes each connection, so a client starting an
        // https handshake against it fails.
        try (ServerSocket tls = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            // The accept loop ends when the try block closes the socket and accept throws.
            new Thread(() -> {
                try {
                    while (true)
                        tls.accept().close();
                } catch (IOException closed) {
                }
            }).start();
            System.setProperty("cloud.root", "https://127.0.0.1:" + tls.getLocalPort() + "/");
            new AsyncAccountInfoTask().execute("ann@example.com", new UserCredentials().getId());
            idle();
        }
        assertEquals(string(R.string.updateapp), ShadowToast.getTextOfLatestToast());
        // The progress dialog the task raised must be dismissed on the failure path too.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** A listing that fails keeps the saved modified times, so a file changed later still loses its old copy. */
    @Test
    public void failedListingsKeepTheSavedModifiedTimes() throws Exception {
        signUp("ann@example.com");
        GloviusFileItem item = uploadPump();
        // Ann shares her file with Bob, who then lists his shared files while the service is up,
        // saving their modified times.
        new ShareFileTask(host.activity, "", "bob@example.com", null).execute(item.getFileName(), item.getFileid(), null);
        idle();
        signUp("bob@example.com");
        new GetSharedCloudFilesTask(false).execute();
        idle();

        // With the service down, both the shared and the own listing fail; the maps saved earlier
        // must survive untouched.
        System.setProperty("cloud.root", "http://127.0.0.1:1/");
        new GetSharedCloudFilesTask(false).execute();
        idle();
        myFiles();
        // Bob's shared map still holds its one entry, and the own-files map still has the key
        // written when Ann listed her files during uploadPump.
        assertEquals(1, savedTimes("sharedCloudFileList").size());
        assertTrue(savedTimes("cloudFileList").containsKey(item.getFileNameToStore()));
    }

    /** A shared file in a folder, changed by its owner, loses the old copy downloaded from it. */
    @Test
    public void sharedFileInAFolderChangedByItsOwnerLosesItsOldCopy() throws Exception {
        signUp("ann@example.com");
        GloviusFileItem item = uploadPump();
        // The server keeps each uploaded file's metadata in a properties file under its job
        // folder; appending path puts the file in the Pumps folder.
        Path job = new File(serverData, "jobs/" + item.getFileid() + "/job.properties").toPath();
        Files.write(job, "path=/Pumps\n".getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
        new ShareFileTask(host.activity, "", "bob@example.com", null).execute(item.getFileName(), item.getFileid(), null);
        idle();
        signUp("bob@example.com");
        new GetSharedCloudFilesTask(false).execute();
        idle();
        GloviusFileItem shared = host.cloudFiles.get(0);
        // Bob downloads through the shared item's id and stored name, giving it a local copy.
        new DownloadCloudFileTask().execute(shared.getFileid(), shared.getFileNameToStore());
        idle();
        assertTrue(shared.isLocalFile());

        // A modified time later than the download makes the next shared listing treat the copy as
        // stale.
        Files.write(job, "modified=2030-01-01T00:00:00Z\n".getBytes(StandardCharsets.UTF_8), StandardOpenOption.APPEND);
        new GetSharedCloudFilesTask(false).execute();
        idle();
        // The item from the earlier listing no longer reports a local copy.
        assertFalse(shared.isLocalFile());
    }

    /**
     * The saved modified times are a Java-serialized map in the app's internal folder, one file
     * per list name.
     */
    private static Map<?, ?> savedTimes(String name) throws Exception {
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(LocalFolder.internalPath, name)))) {
            return (Map<?, ?>) in.readObject();
        }
    }

    /** Signing up registers this device with the service. */
    @Test
    public void signUpRegistersTheDevice() throws Exception {
        signUp("ann@example.com");
        // The server records each account as a properties file named by email; signing up must add
        // this device's model as a mobile device.
        File account = new File(serverData, "accounts/ann@example.com.properties");
        assertTrue(new String(Files.readAllBytes(account.toPath())).contains("device." + Build.MODEL + "=mobile"));
    }

    /** A cloud file's tap in the list downloads it with its analyze data; a delete takes it off the service. */
    @Test
    public void downloadAndDeleteACloudFile() throws Exception {
        signUp("ann@example.com");
        GloviusFileItem item = uploadPump();

        new DownloadCloudFileTask().execute(item.getFileid(), item.getFileNameToStore());
        idle();
        // Downloads are unpacked into a folder named by the stored name plus .glovius; both
        // entries of the uploaded zip must be there.
        File unzipped = new File(new LocalFolder().getInternalUnzipFolder(item.getFileNameToStore() + ".glovius"));
        assertTrue(new File(unzipped, "property").isFile());
        assertTrue(new File(unzipped, "pump.json").isFile());

        // Cleared so the next check sees only the delete's report.
        host.calls.clear();
        new DeleteFileTask().execute(item.getFileid());
        idle();
        assertTrue(host.calls.contains("updateUI:" + string(R.string.gloviusfilelist)));
        assertTrue(myFiles().isEmpty());
    }

    @Test
    public void removeAFileFromTheSharedList() throws Exception {
        signUp("ann@example.com");
        GloviusFileItem item = uploadPump();
        new ShareFileTask(host.activity, "have a look", "bob@example.com", null).execute(item.getFileName(), item.getFileid(), null);
        idle();

        signUp("bob@example.com");
        new GetSharedCloudFilesTask(false).execute();
        idle();
        assertEquals(1, host.cloudFiles.size());

        // The shared copy is removed by the owner's file id together with Bob's stored name for
        // it.
        new DeleteSharedFileTask().execute(item.getFileid(), host.cloudFiles.get(0).getFileNameToStore());
        idle();
        assertTrue(host.calls.contains("updateUI:" + string(R.string.sharedfilelist)));
        new GetSharedCloudFilesTask(false).execute();
        idle();
        // Listing again from the service confirms the removal is not just local.
        assertTrue(host.cloudFiles.isEmpty());
    }

    /** A purchase the store completed is sent to the service; the same plan again is refused. */
    @Test
    public void boughtPlanIsSentAndNotBoughtTwice() throws Exception {
        String id = signUp("ann@example.com");
        String plan = string(R.string.gloviusannualinapp);

        // Arguments are the email, user id, plan and the store's purchase JSON; a success is
        // reported to the InAppClient as acknowledgepurchase.
        new InAppPurchasePlanSendingTask(host.activity, plan).execute("ann@example.com", id, plan, "{\"orderId\":\"GPA.1234-5678-9012-34567\"}");
        idle();
        assertTrue(host.calls.contains("update:acknowledgepurchase"));
        // Refreshing account info stores the service's plan status, which must now be active.
        new AsyncAccountInfoTask().execute("ann@example.com", id);
        idle();
        assertEquals("active", new UserCredentials().getStatus());

        // A second purchase of the same plan is refused by the service, and the toast names the
        // plan already held.
        new InAppPurchasePlanSendingTask(host.activity, plan).execute("ann@example.com", id, plan, "{}");
        idle();
        assertEquals(string(R.string.alreadysubscribed) + string(R.string.gloviusannual), ShadowToast.getTextOfLatestToast());
    }

    /** The screens the tasks report to (file list, viewer, purchase), recording what they get. */
    static class Host implements FileListClient, ViewerClient, InAppClient {
        final AppCompatActivity activity;
        /**
         * Each recorded callback appends its method name and first argument as one string, e.g.
         * updateUI:refreshfilelist.
         */
        final List<String> calls = new ArrayList<>();
        /**
         * Last list passed to updateCloudFileList, own or shared alike; null until a listing
         * reports.
         */
        ArrayList<GloviusFileItem> cloudFiles;

        Host(AppCompatActivity activity) {
            this.activity = activity;
        }

        @Override public AppCompatActivity getActivity() { return activity; }
        @Override public UserCredentials getCredentials() { return new UserCredentials(); }
        @Override public GoogleSignInClient getGoogleSignInClient() { return null; }
        @Override public CredentialsClient getCredentialClient() { return null; }
        @Override public void updateUI(String tag, Object object) { calls.add("updateUI:" + tag); }
        @Override public void checkForPermission() { }
        @Override public void switchFragments(String name) { calls.add("switchFragments:" + name); }
        @Override public void openViewer(String filePath, String fileName, String storedFileName, String fileId, List<String> fileList,
                boolean isShared, String filetype, boolean isUnlocked) { calls.add("openViewer:" + fileId); }
        @Override public void updateCloudFileList(ArrayList<GloviusFileItem> items, boolean shared) { cloudFiles = items; }
        @Override public void updateDropboxFileList(List<DropboxFileItemRow> rows) { }
        @Override public void updateSampleFilesList() { }
        @Override public void downloadFile(String source, String fileId, String fileName) { calls.add("downloadFile:" + source); }
        @Override public void downloadFileFromNotification(String fileId, String type) { }
        @Override public void resetData(String action) { calls.add("resetData:" + action); }
        @Override public void showAlertDialog(int dialogId) { }
        @Override public void showWindowsAdBanner(String tag) { calls.add("showWindowsAdBanner:" + tag); }
        /**
         * The viewer side is inert: no renderer or view, and loadFile reports that it loaded
         * nothing.
         */
        @Override public OGLRenderer getGLRenderer() { return null; }
        @Override public GLSurfaceView getGLView() { return null; }
        @Override public boolean loadFile(String link, String fileName, LoadLocalFileTask loadFileTask) { return false; }
        @Override public void update(String key, Object value) { calls.add("update:" + key); }
        @Override public void resetViewerViews() { }
        @Override public void setCommentView(ArrayList<Object> value) { }
    }
}
