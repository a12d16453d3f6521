package com.melrilix.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.credentials.CredentialsClient;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.melrilix.dropbox.DownloadDropboxFileListTask;
import com.melrilix.dropbox.DropboxDownloadFileTask;
import com.melrilix.dropbox.DropboxFileItemRow;
import com.melrilix.dropbox.DropboxFileListAdapter;
import com.melrilix.dropbox.GetFileId;
import com.melrilix.glovius.lib.CommentData;
import com.melrilix.glovius.lib.GloviusFileItem;
import com.melrilix.glovius.lib.LoadLocalFileTask;
import com.melrilix.glovius.lib.ThumbnailHandler;
import com.melrilix.opengl.OGLRenderer;
import com.melrilix.stubs.cloudserver.CloudServer;
import com.melrilix.utils.FeedClient;
import com.melrilix.utils.FeedClientHolder;
import com.melrilix.utils.FileListClient;
import com.melrilix.utils.FileListClientHolder;
import com.melrilix.utils.InAppClient;
import com.melrilix.utils.InAppClientHolder;
import com.melrilix.utils.JsonToObject;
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
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The cloud jobs, run through the app's own tasks against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class CloudJobsTest {
    static {
        // FileListActivity loads the native library (the downloads' unzip) when the app starts; these tests start no screen.
        System.loadLibrary("GLES20Fix");
    }

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private CloudServer server;
    private File serverData;
    private Host host;

    @Before
    public void setUp() throws Exception {
        serverData = tmp.newFolder("server");
        server = new CloudServer(serverData);
        System.setProperty("cloud.root", "http://127.0.0.1:" + server.start(0) + "/");
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        host = new Host(Robolectric.buildActivity(AppCompatActivity.class).setup().get());
        FileListClientHolder.setClient(host);
        ViewerClientHolder.setClient(host);
        FeedClientHolder.setClient(host);
        InAppClientHolder.setClient(host);
    }

    @After
    public void tearDown() {
        server.stop();
        // The app's folders outlive a test: drop the models these tests stored there.
        for (String folder : new String[] { new LocalFolder().getAppDataFolder(), LocalFolder.getTempFolder(),
                LocalFolder.getDropboxFolder(), new LocalFolder().getThumbnailImgFolder() })
            for (File f : new File(folder).listFiles((parent, name) -> name.contains("pump")))
                LocalFolder.deleteRecursive(f);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String string(int id) {
        return host.activity.getString(id);
    }

    private String signUp(String email) {
        new RegisterTask(host.activity, null).execute(email, "secret", "Ann", "Lee", "IN");
        idle();
        return new UserCredentials().getId();
    }

    /** Uploads a viewer archive holding a part, a thumbnail and analyze data with a BOM. */
    private GloviusFileItem uploadPump() throws Exception {
        File model = tmp.newFile("pump.glovius");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(model))) {
            zip.putNextEntry(new ZipEntry("property"));
            zip.write("part".getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("thumbnail.png"));
            zip.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', 1, 2, 3 });
            zip.putNextEntry(new ZipEntry("pump.json"));
            zip.write("{\"feature\":{\"Analyse\":[{\"NODENAME\":\"Pump\",\"BOM\":{\"Part\":\"Pump\",\"Qty\":\"1\"}}]}}".getBytes(StandardCharsets.UTF_8));
        }
        new FileUploadTask(model.getName(), "glovius", host.activity, null).execute(model);
        idle();
        assertTrue(host.calls.contains("updateUI:refreshfilelist"));
        return myFiles().get(0);
    }

    private ArrayList<GloviusFileItem> myFiles() {
        new GetCloudFilesTask(false).execute();
        idle();
        return host.cloudFiles;
    }

    @Test
    public void registerLogInAccountInfoAndDevice() throws Exception {
        String id = signUp("ann@example.com");
        assertEquals(36, id.length());
        assertEquals(string(R.string.registersuccessful), ShadowToast.getTextOfLatestToast());
        // The login tasks register the device with the service.
        assertTrue(new String(Files.readAllBytes(new File(serverData, "accounts/ann@example.com.properties").toPath()))
                .contains("device." + Build.MODEL + "=mobile"));

        signUp("ann@example.com");
        assertEquals(string(R.string.alreadyamemberpleaselogin), ShadowToast.getTextOfLatestToast());

        new LoginTask(host.activity).execute("ann@example.com", "wrong");
        idle();
        assertEquals(string(R.string.loginfail), ShadowToast.getTextOfLatestToast());
        new LoginTask(host.activity).execute("ann@example.com", "secret");
        idle();
        assertEquals(string(R.string.loginsuccessful), ShadowToast.getTextOfLatestToast());
        assertTrue(host.calls.contains("updateUI:storecredentials"));
        assertEquals(id, new UserCredentials().getId());

        // Google sign-in: the server takes the e-mail from the ID token and finds the account.
        String token = android.util.Base64.encodeToString("{\"email\":\"ann@example.com\"}".getBytes(StandardCharsets.UTF_8),
                android.util.Base64.URL_SAFE | android.util.Base64.NO_PADDING | android.util.Base64.NO_WRAP);
        host.activity.getSharedPreferences("MyPrefsFile", 0).edit().remove("userId").commit();
        new ThirdPartyLoginTask(host.activity, null).execute("ann@example.com", "google", token);
        idle();
        assertEquals(id, new UserCredentials().getId());

        new AsyncAccountInfoTask().execute("ann@example.com", id);
        idle();
        UserCredentials credentials = new UserCredentials();
        assertEquals("trialing", credentials.getStatus());
        assertEquals("Ann Lee", credentials.getUserName());
        assertTrue(host.calls.contains("switchFragments:" + string(R.string.gloviusfilelistfragment)));

        new ResetDeviceNotifcation().execute();
        idle();
        assertTrue(new String(Files.readAllBytes(new File(serverData, "accounts/ann@example.com.properties").toPath()))
                .contains("notificationsreset."));
    }

    @Test
    public void failuresShowMessagesInsteadOfCrashing() throws Exception {
        signUp("ann@example.com");
        assertTrue(myFiles().isEmpty());

        System.setProperty("cloud.root", "http://127.0.0.1:1/");
        new LoginTask(host.activity).execute("ann@example.com", "secret");
        idle();
        assertEquals(string(R.string.loginfail), ShadowToast.getTextOfLatestToast());
        new RegisterTask(host.activity, null).execute("bob@example.com", "secret", "Bob", "Ray", "IN");
        idle();
        assertEquals(string(R.string.registerfail), ShadowToast.getTextOfLatestToast());
        new AsyncAccountInfoTask().execute("ann@example.com", new UserCredentials().getId());
        idle();
        assertEquals(string(R.string.errorinretrievingaccountinfo), ShadowToast.getTextOfLatestToast());
        host.cloudFiles = null;
        assertTrue(myFiles().isEmpty());
    }

    @Test
    public void uploadListThumbnailOpenEditExportAndDelete() throws Exception {
        signUp("ann@example.com");
        GloviusFileItem item = uploadPump();
        assertEquals("pump.glovius", item.getFileName());
        assertEquals(GloviusFileItem.GloviusFileType.Cloud, item.getType());
        assertEquals("[csv]", item.getFormatList().toString());
        assertEquals("Pump", item.getAnalyzeData().getNODENAME());

        List<GloviusFileItem> list = new ArrayList<>();
        list.add(item);
        ThumbnailHandler.setFileList(list);
        ThumbnailHandler.storeThumbnailImagesAsync();
        idle();
        assertEquals(7, new File(new LocalFolder().getThumbnailImgFolder(), item.getFileNameToStore() + ".png").length());

        new DownloadCloudFileTask().execute(item.getFileid(), item.getFileNameToStore());
        idle();
        File unzipped = new File(new LocalFolder().getInternalUnzipFolder(item.getFileNameToStore() + ".glovius"));
        assertTrue(new File(unzipped, "property").isFile());
        assertTrue(new File(unzipped, "pump.json").isFile());

        // Save analyze edits: the next listing carries them.
        File edited = tmp.newFile("pump.json");
        Files.write(edited.toPath(), "{\"feature\":{\"Analyse\":[{\"NODENAME\":\"Pump v2\"}]}}".getBytes(StandardCharsets.UTF_8));
        new AnalyzeDataUpdateTask(edited.getPath(), item.getFileid()).execute(edited);
        idle();
        assertEquals("Pump v2", myFiles().get(0).getAnalyzeData().getNODENAME());

        Files.write(edited.toPath(), "{\"feature\":{\"Analyse\":[{\"NODENAME\":\"Pump\",\"BOM\":{\"Part\":\"Pump\",\"Qty\":\"2\"}}]}}".getBytes(StandardCharsets.UTF_8));
        new AnalyzeDataUpdateTask(edited.getPath(), item.getFileid()).execute(edited);
        new DownloadExportFileTask(host.activity, "csv", null).execute(item.getFileid(), "pump");
        idle();
        assertEquals("pump.csv", host.values.get(string(R.string.savefile)));
        assertEquals("NODENAME,Part,Qty\r\nPump,Pump,2\r\n",
                new String(Files.readAllBytes(new File(LocalFolder.getTempFolder(), "pump.csv").toPath()), StandardCharsets.UTF_8));

        new DeleteFileTask().execute(item.getFileid());
        idle();
        assertTrue(host.calls.contains("updateUI:" + string(R.string.gloviusfilelist)));
        assertTrue(myFiles().isEmpty());
        new DeleteFileTask().execute(item.getFileid());
        idle();
        assertEquals(string(R.string.unabletodeletefilefromcloud), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareWithPeopleAndByLinkThenRemoveFromSharedList() throws Exception {
        signUp("ann@example.com");
        GloviusFileItem item = uploadPump();

        new ShareFileTask(host.activity, "have a look", "bob@example.com", null).execute(item.getFileName(), item.getFileid(), null);
        idle();
        assertEquals("pump.glovius is shared", ShadowToast.getTextOfLatestToast());

        new ShareFileTask(host.activity, "", string(R.string.publiclink), null).execute(item.getFileName(), item.getFileid(), "link");
        idle();
        HttpURLConnection link = (HttpURLConnection) new URL((String) host.values.get(string(R.string.sharevialink))).openConnection();
        assertEquals(200, link.getResponseCode());
        link.disconnect();

        signUp("bob@example.com");
        new GetSharedCloudFilesTask(false).execute();
        idle();
        assertEquals(1, host.cloudFiles.size());
        assertTrue(host.cloudFiles.get(0).isSharedFile());
        assertEquals(item.getFileid(), host.cloudFiles.get(0).getFileid());

        new DeleteSharedFileTask().execute(item.getFileid(), host.cloudFiles.get(0).getFileNameToStore());
        idle();
        assertTrue(host.calls.contains("updateUI:" + string(R.string.sharedfilelist)));
        new GetSharedCloudFilesTask(false).execute();
        idle();
        assertTrue(host.cloudFiles.isEmpty());
    }

    @Test
    public void postReadAndDeleteComments() throws Exception {
        signUp("ann@example.com");
        GloviusFileItem item = uploadPump();
        CommentData comment = new CommentData();
        CommentData.Commentcontent content = comment.new Commentcontent();
        content.setId("c1");
        content.setContent("Check the flange");
        comment.setCommentcontent(content);
        CommentData.File file = comment.new File();
        file.setId(item.getFileid());
        file.setName(item.getFileName());
        comment.setFile(file);
        comment.setThumbnail("data:image/jpeg;base64,AAAA");

        new FeedPostTask(item.getFileid(), "", JsonToObject.objToJson(comment)).execute(comment);
        idle();
        assertTrue(host.calls.contains("refreshList:" + string(R.string.textcommentfragment)));

        new FileCommentsTask().execute(item.getFileid(), "");
        idle();
        assertEquals(1, host.comments.size());
        assertEquals("Check the flange", host.comments.get(0).getCommentcontent().getContent());
        assertEquals("data:image/jpeg;base64,AAAA", host.comments.get(0).getThumbnail());

        new DeleteCommentTask().execute(item.getFileid(), "c1");
        idle();
        assertTrue(host.calls.contains("switchFragments:Feed_Fragment"));
        new FileCommentsTask().execute(item.getFileid(), "");
        idle();
        assertTrue(host.comments.isEmpty());
    }

    @Test
    public void buyAndCancelPlanAndTrialMail() throws Exception {
        String id = signUp("ann@example.com");
        String plan = string(R.string.gloviusannualinapp);

        new InAppPurchasePlanSendingTask(host.activity, plan).execute("ann@example.com", id, plan, "{\"orderId\":\"GPA.1234-5678-9012-34567\"}");
        idle();
        assertTrue(host.calls.contains("update:acknowledgepurchase"));
        new AsyncAccountInfoTask().execute("ann@example.com", id);
        idle();
        assertEquals("active", new UserCredentials().getStatus());

        new InAppPurchasePlanSendingTask(host.activity, plan).execute("ann@example.com", id, plan, "{}");
        idle();
        assertEquals(string(R.string.alreadysubscribed) + string(R.string.gloviusannual), ShadowToast.getTextOfLatestToast());

        new InAppPlanCancelTask().execute("ann@example.com", id, plan);
        idle();
        new AsyncAccountInfoTask().execute("ann@example.com", id);
        idle();
        assertEquals("trialing", new UserCredentials().getStatus());

        AppCompatActivity banner = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        new SendWindowsAdEmailTask(banner).execute("ann@example.com");
        idle();
        assertEquals(1, new File(serverData, "outbox").list().length);
    }

    @Test
    public void linkDropboxListConvertAndDownload() throws Exception {
        signUp("ann@example.com");
        new DropboxLinkTask().execute("ann@example.com", "token", "dbid:1");
        idle();
        assertTrue(host.calls.contains("switchFragments:Dropbox_FileList_Fragment"));
        File dropbox = new File(serverData, "dropbox/dbid:1");
        File model = uploadFileTo(dropbox);

        new DownloadDropboxFileListTask().execute("/");
        idle();
        assertEquals(1, host.dropboxFiles.size());
        DropboxFileItemRow row = host.dropboxFiles.get(0);
        assertEquals("/" + model.getName(), row.getFilelink());
        assertEquals(DropboxFileItemRow.DropboxFileType.Cloud, row.getType());

        new GetFileId(row.getFilelink()).execute(row.getFilelink(), row.getFilesize(), "ann@example.com");
        idle();
        String fileId = DropboxFileListAdapter.downloadingHolders.get(row.getFilelink());
        assertEquals(43, fileId.length());
        new DownloadDropboxFileListTask().execute("/");
        idle();
        assertEquals(DropboxFileItemRow.DropboxFileType.CloudCompleted, host.dropboxFiles.get(0).getType());

        new DropboxDownloadFileTask(row.getFilelink(), fileId).execute();
        idle();
        String stored = fileId + row.getFilelink().replace("/", ",") + ".glovius";
        assertTrue(new File(LocalFolder.getDropboxFolder(), stored).isFile());
        assertTrue(new File(new LocalFolder().getInternalUnzipFolder(stored), "property").isFile());
        assertTrue(host.calls.contains("downloadFile:" + string(R.string.dropboxthumbnaildownload)));
    }

    private File uploadFileTo(File folder) throws Exception {
        folder.mkdirs();
        File model = new File(folder, "pump.glovius");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(model))) {
            zip.putNextEntry(new ZipEntry("property"));
            zip.write("part".getBytes(StandardCharsets.UTF_8));
        }
        return model;
    }

    /** The screens the tasks report to (file list, feed, viewer, purchase), recording what they get. */
    static class Host implements FileListClient, FeedClient, ViewerClient, InAppClient {
        final AppCompatActivity activity;
        final List<String> calls = new ArrayList<>();
        final java.util.Map<String, Object> values = new java.util.HashMap<>();
        ArrayList<GloviusFileItem> cloudFiles;
        List<DropboxFileItemRow> dropboxFiles;
        ArrayList<CommentData> comments;

        Host(AppCompatActivity activity) {
            this.activity = activity;
        }

        @Override public AppCompatActivity getActivity() { return activity; }
        @Override public UserCredentials getCredentials() { return new UserCredentials(); }
        @Override public GoogleSignInClient getGoogleSignInClient() { return null; }
        @Override public CredentialsClient getCredentialClient() { return null; }
        @Override public void updateUI(String tag, Object object) { calls.add("updateUI:" + tag); values.put(tag, object); }
        @Override public void checkForPermission() { }
        @Override public void switchFragments(String name) { calls.add("switchFragments:" + name); }
        @Override public void openViewer(String filePath, String fileName, String storedFileName, String fileId, List<String> fileList,
                boolean isShared, String filetype, boolean isUnlocked) { calls.add("openViewer:" + fileId); }
        @Override public void updateCloudFileList(ArrayList<GloviusFileItem> items, boolean shared) { cloudFiles = items; }
        @Override public void updateDropboxFileList(List<DropboxFileItemRow> rows) { dropboxFiles = rows; }
        @Override public void updateSampleFilesList() { }
        @Override public void downloadFile(String source, String fileId, String fileName) { calls.add("downloadFile:" + source); }
        @Override public void downloadFileFromNotification(String fileId, String type) { }
        @Override public void resetData(String action) { calls.add("resetData:" + action); }
        @Override public void showAlertDialog(int dialogId) { }
        @Override public void showWindowsAdBanner(String tag) { calls.add("showWindowsAdBanner:" + tag); }
        @Override public void setCommentListData(ArrayList<CommentData> feedData) { comments = feedData; }
        @Override public void openViewerActivity(ArrayList<Object> viewFileData) { }
        @Override public void refreshList(String fragmentName) { calls.add("refreshList:" + fragmentName); }
        @Override public OGLRenderer getGLRenderer() { return null; }
        @Override public GLSurfaceView getGLView() { return null; }
        @Override public boolean loadFile(String link, String fileName, LoadLocalFileTask loadFileTask) { return false; }
        @Override public void update(String key, Object value) { calls.add("update:" + key); values.put(key, value); }
        @Override public void resetViewerViews() { }
        @Override public void setCommentView(ArrayList<Object> value) { }
    }
}
