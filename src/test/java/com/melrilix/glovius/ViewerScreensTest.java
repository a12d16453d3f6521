/*
 * Tests the viewer's screens and tools on the hole demo sample, unpacked before each test through
 * DefaultFileLoader. openViewer builds the intent the viewer expects, waits for its progress
 * dialog to close and then calls drawFrame, because no GL thread runs here and renderer state only
 * changes when its callbacks are called by hand. Tests that need the network start either a local
 * HttpServer through serve() or a CloudServer over a data folder; both set cloud.root, so the last
 * one started is the one the app talks to. waitFor polls the main looper until a condition holds,
 * and tests use it wherever the app finishes work asynchronously. Screens a test opens are taken
 * from the shadow's started-activity queue with next(), one start per call.
 */
package com.melrilix.glovius;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.content.ClipboardManager;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.melrilix.glovius.lib.FeedAdapter;
import com.melrilix.glovius.lib.SnapshotSaver;
import com.melrilix.glovius.lib.StringPairInfo;
import com.melrilix.glovius.lib.nLevelExpandableListItems.ListObject;
import com.melrilix.glovius.lib.nLevelExpandableListItems.NLevelItem;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.melrilix.inappbilling.InAppActivity;
import com.melrilix.markup.MarkupActivity;
import com.melrilix.markup.MarkupView;
import com.melrilix.tour.TourMarkup;
import com.melrilix.utils.Preferences;
import com.melrilix.utils.UserCredentials;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

import androidx.appcompat.app.AppCompatActivity;

import com.melrilix.data.Camera;
import com.melrilix.glovius.lib.DefaultFileLoader;
import com.melrilix.measurement.Entity;
import com.melrilix.opengl.ClipPlane;
import com.melrilix.stubs.cloudserver.CloudServer;
import com.melrilix.utils.FileListClient;
import com.melrilix.utils.FileListClientHolder;
import com.melrilix.utils.LocalFolder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

/** The viewer's jobs, on the hole demo sample installed the way the file list installs it. */
@RunWith(RobolectricTestRunner.class)
public class ViewerScreensTest {
    static {
        // FileListActivity loads the native library (unzip, drawing) when the app starts; these tests start the viewer alone.
        System.loadLibrary("GLES20Fix");
    }

    /**
     * The unpacked copy lives at SAMPLE + ".glovius" in the app data folder, and openViewer's
     * filepath extra points there.
     */
    private static final String SAMPLE = "HoleDemo.CATPart";

    @Before
    public void installSample() {
        // A plain activity that the loader gets through the proxied client below.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The proxy answers getActivity with the host and returns null for every other method, so
        // only methods that return objects can be called through it; a primitive return would fail
        // on that null.
        FileListClientHolder.setClient((FileListClient) Proxy.newProxyInstance(FileListClient.class.getClassLoader(),
                new Class<?>[]{FileListClient.class}, (proxy, method, args) -> method.getName().equals("getActivity") ? host : null));
        // loadSampleFiles must report success; it takes the model and the analyze data as raw
        // resources, plus the name to store them under.
        assertTrue(new DefaultFileLoader().loadSampleFiles(R.raw.sample6holedemo_catpart, R.raw.analyzesample6holedemo_catpart, SAMPLE));
        new UserCredentials().setMeasureUnit(host.getString(R.string.documentunit));   // as the file list sets it at its start
        // Points the current unzip path at the sample's .glovius folder, the same place openViewer
        // passes as filepath.
        LocalFolder.setCurrentUnzipFilePath(SAMPLE + ".glovius");
        // The client is cleared once the sample is in place, so the proxy and its host are no
        // longer reachable through the holder.
        FileListClientHolder.setClient(null);
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Idles and sleeps 5 ms up to 4000 times, about 20 s plus idle time at most, and stops
        // early once done holds.
        for (int i = 0; i < 4000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        // A last idle runs what the final round posted, and the assertion turns a timeout into a
        // failure rather than a hang.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }

    /** Opens the sample as the file list's openViewer does and waits for the load to finish. */
    static ViewerActivity openViewer(String fileId, String type, ArrayList<String> formats, boolean unlocked) throws InterruptedException {
        Context c = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(c, ViewerActivity.class);
        // The extra keys come from string resources, so they match whatever keys the viewer reads.
        intent.putExtra(c.getString(R.string.filepath), new File(new LocalFolder().getAppDataFolder(), SAMPLE + ".glovius").getPath());
        intent.putExtra(c.getString(R.string.filename), SAMPLE);
        intent.putExtra(c.getString(R.string.storedfilename), SAMPLE);
        intent.putExtra(c.getString(R.string.fileid), fileId);
        intent.putExtra(c.getString(R.string.isshared), false);
        intent.putExtra(c.getString(R.string.isUnlocked), unlocked);
        intent.putExtra(c.getString(R.string.filetype), type);
        Bundle bundle = new Bundle();
        // Formats travel as a Serializable list inside a nested bundle stored under the key
        // BUNDLE.
        bundle.putSerializable(c.getString(R.string.formatlist), formats);
        intent.putExtra("BUNDLE", bundle);
        ViewerActivity viewer = Robolectric.buildActivity(ViewerActivity.class, intent).setup().get();
        // The first dialog shown must be the loading dialog; it is a ProgressDialog.
        Dialog loading = ShadowDialog.getShownDialogs().get(0);
        assertTrue(loading instanceof ProgressDialog);
        // The load counts as finished once that dialog is dismissed.
        waitFor(() -> !loading.isShowing());
        drawFrame(viewer);
        return viewer;
    }

    /** What the GL thread, which does not run here, does for a frame of a 480x640 view. */
    static void drawFrame(ViewerActivity viewer) {
        // The three renderer callbacks are called in the order a GL thread calls them: surface
        // created, changed to 480 by 640, then one frame with a GL10 proxy whose methods all
        // return null.
        viewer.glRenderer.onSurfaceCreated(null, null);
        viewer.glRenderer.onSurfaceChanged(null, 480, 640);
        viewer.glRenderer.onDrawFrame((GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class}, (proxy, method, args) -> null));
    }

    static ViewerActivity openSample() throws InterruptedException {
        // fileId sample6 with type sample, no export formats and not unlocked.
        return openViewer("sample6", "sample", new ArrayList<String>(), false);
    }

    /** The next activity that from started, checked to be of the given class and built from its intent. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent from the shadow's queue, so each call consumes
        // one start; null means nothing was started, which the next line reports.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(type.getSimpleName() + " not started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void opensModelWithItsNameAndStructure() throws Exception {
        ViewerActivity viewer = openSample();
        assertEquals(SAMPLE, viewer.getSupportActionBar().getTitle().toString());
        // The sample has two nodes in its hierarchy, numbered 0 and 1 in the tests below.
        assertEquals(2, viewer.glRenderer.actRenderer.modelRenderer.cont.nodeHierarchy.size());
        assertNotNull(viewer.glRenderer.actRenderer.modelRenderer.cont.analyzeData);
    }

    @Test
    public void gesturesContextBarStandardViewsSectionAndMeasure() throws Exception {
        ViewerActivity viewer = openSample();
        Camera camera = viewer.glRenderer.actRenderer.camera;

        // A one-finger drag turns the model.
        float[] start = camera.getRotationMatrix().clone();
        long t = SystemClock.uptimeMillis();
        // A drag from (100, 100) to (220, 160) in two moves of (60, 30), 20 ms apart.
        viewer.glView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        viewer.glView.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 160, 130, 0));
        viewer.glView.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 220, 160, 0));
        viewer.glView.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 220, 160, 0));
        // Any change to the rotation matrix counts, since the exact turn depends on the camera.
        assertFalse(Arrays.equals(start, camera.getRotationMatrix()));

        // A picked part opens the contextual bar: Transparent and Isolate act on it; Hide hides it and offers Show.
        viewer.glRenderer.pickRenderer.setNodeId(1);
        // Sets the state a pick leaves behind, node 1 chosen, before the bar is launched.
        viewer.glRenderer.isNodeId = true;
        viewer.glRenderer.launchContextActionBar();
        // The action mode comes up through the main looper, so it is awaited.
        waitFor(() -> viewer.glRenderer.mActionmode != null);
        Menu bar = viewer.glRenderer.mActionmode.getMenu();
        assertTrue(bar.performIdentifierAction(R.id.transparent, 0));
        assertTrue(viewer.glRenderer.actRenderer.modelRenderer.isTransparent(1));
        assertTrue(bar.performIdentifierAction(R.id.isolate, 0));
        // Isolate leaves node 1 and hides node 0, the other node.
        assertFalse(viewer.glRenderer.actRenderer.modelRenderer.nodeVisibility.get(0));
        assertTrue(bar.performIdentifierAction(R.id.hide, 0));
        assertFalse(viewer.glRenderer.actRenderer.modelRenderer.nodeVisibility.get(1));
        // Once the part is hidden, the same item's title reads Show.
        assertEquals(viewer.getString(R.string.show), bar.findItem(R.id.hide).getTitle().toString());

        // Dimensions gives the plate's size in the model's unit, as its analyze data does (100 x 60 x 10 mm).
        assertTrue(bar.performIdentifierAction(R.id.dimensions, 0));
        // A frame is drawn so that the dimension values are filled in.
        drawFrame(viewer);
        TextView x = viewer.findViewById(R.id.xDim);
        waitFor(() -> x.getVisibility() == View.VISIBLE);
        assertEquals("X = 100.0 mm", x.getText().toString());

        // Standard views: Top turns the camera to the top view.
        float[] turned = camera.getRotationMatrix().clone();
        viewer.findViewById(R.id.ic_standard_views_toolbar).performClick();
        ListView views = ShadowDialog.getLatestDialog().findViewById(R.id.views_list);
        // Item 2 of the list is Top; the test waits for the rotation to change rather than
        // checking a fixed matrix.
        shadowOf(views).performItemClick(2);
        waitFor(() -> !Arrays.equals(turned, camera.getRotationMatrix()));

        // Section: the XY plane cuts the model; a drag on the plane moves it and Flip turns it over.
        viewer.findViewById(R.id.ic_section_toolbar).performClick();
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.sectionlayout).getVisibility());
        viewer.findViewById(R.id.sectionXY).performClick();
        assertEquals(ClipPlane.Type.XY, viewer.glRenderer.actRenderer.clipPlane.getType());
        // The frame sets the plane's transform; its fourth component is read before the drag so
        // that a change can be seen.
        drawFrame(viewer);
        float cut = viewer.glRenderer.actRenderer.clipPlane.getTransPlane()[3];
        // A 60 px drag upward at x = 100, on the plane.
        viewer.glView.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_DOWN, 100, 300, 0));
        viewer.glView.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_MOVE, 100, 240, 0));
        viewer.glView.dispatchTouchEvent(MotionEvent.obtain(t, t + 140, MotionEvent.ACTION_UP, 100, 240, 0));
        assertFalse(cut == viewer.glRenderer.actRenderer.clipPlane.getTransPlane()[3]);
        viewer.findViewById(R.id.sectionflip).performClick();
        assertTrue(viewer.glRenderer.actRenderer.clipPlane.getFlip());

        // Measure: the panel and the arrow appear, edges can be chosen; the section is turned off.
        viewer.findViewById(R.id.ic_measurement_toolbar).performClick();
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.measurement_layout).getVisibility());
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.measurement_arrow).getVisibility());
        assertTrue(viewer.glRenderer.measurementMode);
        // Entering measure mode turns the section off, back to type None.
        assertEquals(ClipPlane.Type.None, viewer.glRenderer.actRenderer.clipPlane.getType());
        viewer.findViewById(R.id.measure_edges).performClick();
        assertEquals(Entity.EntityTypes.LINE, viewer.glRenderer.getSelectedEntityType());
        // The plate's long edge measures 100 mm, as in its analyze data.
        viewer.glRenderer.actRenderer.modelRenderer.cont.selectedEntities.add(viewer.glRenderer.actRenderer.modelRenderer.cont.entitiesList.get(0));
        viewer.glRenderer.pickRenderer.updateMeasurementData();
        // The expected text starts with a newline and has two spaces before the unit.
        assertEquals("\nLength : 100  mm", ((TextView) viewer.findViewById(R.id.item1)).getText().toString());
    }

    /** Answers requests on 127.0.0.1 from a table keyed "METHOD /path" and records each request's form. */
    static HttpServer serve(Map<String, byte[]> replies, Map<String, String> forms) throws IOException {
        // Keys join the method and the lower-cased path, for example "POST /api/share". forms
        // keeps only the latest request per key: its body followed directly by the raw query, with
        // no separator.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String key = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath().toLowerCase();
            String query = exchange.getRequestURI().getRawQuery();
            forms.put(key, new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8) + (query == null ? "" : query));
            byte[] body = replies.getOrDefault(key, new byte[0]);
            // A key missing from replies gets an empty body, sent with -1, HttpServer's value for
            // no body.
            exchange.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            // The exchange is closed explicitly, which ends the response.
            exchange.close();
        });
        server.start();
        // Sets cloud.root like RecordingServer; whichever server starts last is the one the app
        // uses.
        System.setProperty("cloud.root", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        return server;
    }

    /** The bottom sheet of the viewer's "more" menu, opened as the user opens it. */
    static View sheet(ViewerActivity viewer) {
        // clickMenuItem runs the options item as a tap would; sheetDialogView is read right after,
        // so the click must already have set it.
        shadowOf(viewer).clickMenuItem(R.id.action_bottomsheet);
        return viewer.sheetDialogView;
    }

    @Test
    public void productStructureIsolatesAPartAndLongPressShowsItsAttributes() throws Exception {
        ViewerActivity viewer = openSample();
        viewer.findViewById(R.id.ic_product_structure_toolbar).performClick();
        ProductStructureActivity structure = next(viewer, ProductStructureActivity.class);
        ListView list = structure.findViewById(R.id.listView1);
        int rows = list.getAdapter().getCount();
        assertTrue(rows > 0);
        NLevelItem first = (NLevelItem) list.getAdapter().getItem(0);
        // getView with a null convertView builds a fresh row, from which the shown name is read.
        TextView name = list.getAdapter().getView(0, null, list).findViewById(R.id.node_name);
        assertEquals(((ListObject) first.getWrappedObject()).getName(), name.getText().toString());
        assertFalse(name.getText().toString().isEmpty());

        shadowOf(list).performItemClick(0);
        // A tap on a row picks that row's node in the renderer.
        assertEquals(first.getNode().id, viewer.glRenderer.pickRenderer.getNodeId());

        // The sample's plate carries two attributes: Part Number and Material.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        // The attribute screen's intent is in the viewer's queue, so it is taken from there.
        AttributeActivity attributes = next(viewer, AttributeActivity.class);
        RecyclerView attributeList = attributes.findViewById(R.id.attribute_list);
        assertEquals(2, attributeList.getAdapter().getItemCount());
        ((EditText) attributes.findViewById(R.id.attribute_search)).setText("mat");
        shadowOf(Looper.getMainLooper()).idle();
        // The filter "mat" leaves one attribute; it matches Material regardless of case, and Part
        // Number does not contain it.
        assertEquals(1, attributeList.getAdapter().getItemCount());
    }

    @Test
    public void analyzeShowsHolesDrawsOneIn3DAndUpdatesDensity() throws Exception {
        // All replies are empty; only the recorded forms matter here.
        Map<String, String> forms = new HashMap<>();
        HttpServer server = serve(new HashMap<>(), forms);
        try {
            ViewerActivity viewer = openSample();
            // Node 1 is picked before analyze opens.
            viewer.glRenderer.pickRenderer.setNodeId(1);
            viewer.findViewById(R.id.ic_analyze_toolbar).performClick();
            AnalyzeActivity analyze = next(viewer, AnalyzeActivity.class);
            ExpandableListView list = analyze.findViewById(R.id.analyze_list);
            ExpandableListAdapter adapter = list.getExpandableListAdapter();
            // hole is the first hole row and density the last row keyed Density; -1 means not
            // found.
            int hole = -1, density = -1;
            for (int g = 0; g < adapter.getGroupCount(); g++) {
                Object row = adapter.getGroup(g);
                if (row instanceof StringPairInfo && ((StringPairInfo) row).isHole() && hole < 0) hole = g;
                if (row instanceof StringPairInfo && ((StringPairInfo) row).getKey().equals("Density")) density = g;
            }
            assertTrue(hole >= 0);

            // Density: picking another value recomputes the mass and sends the analyze data.
            Spinner spinner = adapter.getGroupView(density, false, null, list).findViewById(R.id.density_dropdown);
            // Mass of the analyse entry at index 1, read before and after the density change.
            String before = viewer.glRenderer.actRenderer.modelRenderer.cont.analyzeData.getFeature().getAnalyse().get(1).getATTRIBUTES().get("Mass");
            // Moves to the next position and wraps to 0 after the last one; with three items,
            // position 2 goes to 0.
            spinner.setSelection((spinner.getSelectedItemPosition() + 1) % spinner.getCount());
            shadowOf(Looper.getMainLooper()).idle();
            String after = viewer.glRenderer.actRenderer.modelRenderer.cont.analyzeData.getFeature().getAnalyse().get(1).getATTRIBUTES().get("Mass");
            assertFalse(after.equals(before));
            // The update is sent asynchronously, so its arrival at the server is awaited.
            waitFor(() -> forms.containsKey("POST /api/updateanalyze"));

            // A hole row expands to its holes; "show in 3D" draws the hole and closes the screen.
            list.expandGroup(hole);
            // The child at index 0 of a hole row is itself an ExpandableListView holding the
            // holes.
            ExpandableListView holes = (ExpandableListView) adapter.getChildView(hole, 0, true, null, list);
            holes.getExpandableListAdapter().getGroupView(0, false, null, holes).findViewById(R.id.showin3d).performClick();
            // The hole starts at its position (10, 10, 10 mm) on the plate, which is in metres.
            float[] start = new float[4], position = new float[4];
            // The polyline's first vertex, taken as x, y and z with w set to 1, is multiplied by
            // the polyline's transform to give its position in the model: 10 mm becomes 0.01.
            viewer.glRenderer.actRenderer.tempPolyline.getPolyline().buffer.get(position, 0, 3);
            position[3] = 1;
            android.opengl.Matrix.multiplyMV(start, 0, viewer.glRenderer.actRenderer.tempPolyline.getTrans(), 0, position, 0);
            assertArrayEquals(new float[]{0.01f, 0.01f, 0.01f, 1}, start, 1e-6f);
            // Show in 3D also closes the analyze screen.
            assertTrue(analyze.isFinishing());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void bomListsEveryEntryAfterAHeading() throws Exception {
        ViewerActivity viewer = openSample();
        sheet(viewer).findViewById(R.id.bom_parent_layout).performClick();
        BomActivity bom = next(viewer, BomActivity.class);
        RecyclerView list = bom.findViewById(R.id.bom_list);
        // One row for each BOM node, plus one row for the heading.
        assertEquals(viewer.glRenderer.actRenderer.modelRenderer.cont.bomNodeIdsPair.size() + 1, list.getAdapter().getItemCount());
    }

    @Test
    public void downloadAsFetchesTheExportAndSavesItWhereTheUserChooses() throws Exception {
        // Ann's file on the replacement service, with the sample's analyze data.
        Context c = RuntimeEnvironment.getApplication();
        // A CloudServer data folder holding one account and a job1 owned by that account, marked
        // Completed, with the sample's analyze data.
        File data = c.getDir("server", Context.MODE_PRIVATE), job = new File(data, "jobs/job1");
        job.mkdirs();
        new File(data, "accounts").mkdirs();
        Files.write(new File(data, "accounts/ann@example.com.properties").toPath(), "email=ann@example.com\nid=ann1\n".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(job, "job.properties").toPath(), "owner=ann@example.com\nfilename=HoleDemo.CATPart\nstatus=Completed\n".getBytes(StandardCharsets.UTF_8));
        Files.copy(c.getResources().openRawResource(R.raw.analyzesample6holedemo_catpart), new File(job, "analyze.json").toPath());
        // Signs in as the job's owner, so the server serves job1 to this user.
        c.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).edit().putString("userId", "ann1").putString("userEmail", "ann@example.com").commit();
        CloudServer server = new CloudServer(data);
        System.setProperty("cloud.root", "http://127.0.0.1:" + server.start(0) + "/");
        try {
            Intent send = new Intent(Intent.ACTION_SEND).setType("*/*");
            // Registers one activity that resolves ACTION_SEND for any type, so the package
            // manager finds a handler for sends.
            ResolveInfo mail = new ResolveInfo();
            mail.activityInfo = new ActivityInfo();
            mail.activityInfo.packageName = "com.example.mail";
            mail.activityInfo.name = "Send";
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(send, mail);
            // csv is the only format offered, so the export list has one row.
            ArrayList<String> formats = new ArrayList<>(Arrays.asList("csv"));
            ViewerActivity viewer = openViewer("job1", "local", formats, true);
            sheet(viewer).findViewById(R.id.downloadas_parentlayout).performClick();
            ExportOptionsDownloadActivity export = next(viewer, ExportOptionsDownloadActivity.class);
            ListView list = export.findViewById(R.id.export_files_list);
            View row = list.getAdapter().getView(0, null, list);
            assertEquals("BoM Report (.csv)", ((TextView) row.findViewById(R.id.exportfile_name)).getText().toString());
            row.performClick();
            // The export screen finishes once the file has been fetched.
            waitFor(export::isFinishing);

            // The save goes out through a chooser started for a result, with
            // ACTION_CREATE_DOCUMENT inside it.
            Intent chooser = shadowOf(viewer).getNextStartedActivityForResult().intent;
            Intent save = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_CREATE_DOCUMENT, save.getAction());
            // The title replaces the model's extension with the format's, so HoleDemo.CATPart
            // becomes HoleDemo.csv.
            assertEquals("HoleDemo.csv", save.getStringExtra(Intent.EXTRA_TITLE));
            // The save screen answers with the content Uri of the document it has created.
            File chosen = new File(c.getExternalFilesDir(null), "chosen.csv");
            // FileProvider turns a file under the external files folder into a content Uri under
            // the app's provider authority, and the viewer writes the CSV through that Uri.
            shadowOf(viewer).receiveResult(chooser, Activity.RESULT_OK,
                    new Intent().setData(FileProvider.getUriForFile(c, "com.melrilix.glovius.fileprovider", chosen)));
            assertEquals("File is successfully saved", ShadowToast.getTextOfLatestToast());
            // Every BOM column, so the part's row keeps its Quantity and Material.
            assertEquals("NODENAME,Part Number,Parts,Quantity,Material\r\nHoleDemo,HoleDemo,1,,\r\nPlate,Plate,,1,Steel\r\n",
                    new String(Files.readAllBytes(chosen.toPath()), StandardCharsets.UTF_8));
        } finally {
            server.stop();
        }
    }

    @Test
    public void downloadAsSaysSoWhenTheChosenPlaceCannotBeWritten() throws Exception {
        ViewerActivity viewer = openSample();
        // Sets directly the name that the export flow leaves before it asks where to save.
        viewer.downloadFormatValue = "HoleDemo.csv";
        // A place in a folder that is no longer there.
        File chosen = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gone/chosen.csv");
        // onActivityResult is called directly with a file Uri whose parent folder does not exist,
        // so the write fails and a toast says so.
        viewer.onActivityResult(ViewerActivity.SAVEFILE_REQUEST_CODE, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(chosen)));
        assertEquals(viewer.getString(R.string.somethingwentwrong), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareWithPeopleAndByPublicLink() throws Exception {
        Map<String, byte[]> replies = new HashMap<>();
        Map<String, String> forms = new HashMap<>();
        // The first reply is a plain confirmation; the second use of the same path below replies
        // with a link.
        replies.put("POST /api/share", "File job1 shared".getBytes(StandardCharsets.UTF_8));
        HttpServer server = serve(replies, forms);
        try {
            ViewerActivity viewer = openViewer("job1", "local", new ArrayList<String>(), true);
            sheet(viewer).findViewById(R.id.share_parent_layout).performClick();
            ShareActivity share = next(viewer, ShareActivity.class);
            assertEquals(SAMPLE, ((TextView) share.findViewById(R.id.name)).getText().toString());
            ((EditText) share.findViewById(R.id.list_of_emails)).setText("bob@example.com,");
            shadowOf(share).clickMenuItem(R.id.action_share);
            waitFor(share::isFinishing);
            // The form is URL-encoded, so @ shows as %40, and the & after it shows shareto is not
            // the last field.
            assertTrue(forms.get("POST /api/share").contains("shareto=bob%40example.com&"));

            // The second request overwrites the first under the same key in both maps.
            replies.put("POST /api/share", "http://127.0.0.1/public/abc".getBytes(StandardCharsets.UTF_8));
            sheet(viewer).findViewById(R.id.sharevlink_parent_layout).performClick();
            ClipboardManager clipboard = (ClipboardManager) viewer.getSystemService(Context.CLIPBOARD_SERVICE);
            // The link is awaited on the clipboard, and the same link goes out as the text of an
            // ACTION_SEND intent.
            waitFor(() -> clipboard.hasPrimaryClip());
            assertEquals("http://127.0.0.1/public/abc", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
            Intent sent = shadowOf(viewer).getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND, sent.getAction());
            assertEquals("http://127.0.0.1/public/abc", sent.getStringExtra(Intent.EXTRA_TEXT));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void snapshotAndShareSendsModelAndImage() throws Exception {
        ViewerActivity viewer = openSample();
        // Snapshot count before, so exactly one new image can be checked after.
        int snapshots = new File(new LocalFolder().getImageDataFolder()).list().length;
        sheet(viewer).findViewById(R.id.share_snap_parent_layout).performClick();
        // A frame is drawn after the click; the chooser appears only after it.
        drawFrame(viewer);
        waitFor(() -> shadowOf(viewer).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        // The subject ends with the unpacked file's name.
        assertTrue(send.getStringExtra(Intent.EXTRA_SUBJECT).endsWith(" - " + SAMPLE + ".glovius"));
        // The model is copied into the temp folder for sending.
        assertTrue(new File(LocalFolder.getTempFolder(), SAMPLE + ".glovius").isFile());
        assertEquals(snapshots + 1, new File(new LocalFolder().getImageDataFolder()).list().length);
        // (The file and snapshot go as FileProvider URIs; LocalFolder keeps the folder of the run's
        // first test, so only a first test sees them under the provider's root.)
    }

    @Test
    public void feedShowsCommentsPostsTextAndMarkupAndDeletes() throws Exception {
        Map<String, byte[]> replies = new HashMap<>();
        Map<String, String> forms = new HashMap<>();
        // One comment as a JSON string, nested as text in the Content field; its viewport zoom of
        // 2 is checked at the end.
        String comment = "{\"author\":{\"name\":\"Ann\"},\"commentcontent\":{\"commentType\":\"text\",\"content\":\"Nice part\",\"id\":\"c1\",\"updatedTime\":\"now\","
                + "\"viewport\":{\"eye\":[0,0,1],\"target\":[0,0,0],\"up\":[0,1,0],\"zoom\":2}},\"file\":{\"id\":\"job1\",\"name\":\"HoleDemo.CATPart\"}}";
        // GET returns an array with one entry whose Thumbnail is JSON null.
        replies.put("GET /api/commentsync", new JSONArray().put(new JSONObject().put("Content", comment).put("Thumbnail", JSONObject.NULL))
                .toString().getBytes(StandardCharsets.UTF_8));
        replies.put("POST /api/commentsync", "Comment Added".getBytes(StandardCharsets.UTF_8));
        replies.put("POST /api/deletecomment", "Comment Deleted".getBytes(StandardCharsets.UTF_8));
        HttpServer server = serve(replies, forms);
        try {
            ViewerActivity viewer = openViewer("job1", "local", new ArrayList<String>(), true);
            sheet(viewer).findViewById(R.id.feed_parent_layout).performClick();
            drawFrame(viewer);
            // The feed opens only after a frame has captured the image; its path is then stored
            // under imagePath and the model view matrix is set.
            waitFor(() -> shadowOf(viewer).peekNextStartedActivity() != null);
            assertTrue(new File(new Preferences().get("imagePath")).isFile());
            assertNotNull(ViewerActivity.modelViewMatrix);
            FeedActivity feed = next(viewer, FeedActivity.class);
            RecyclerView comments = feed.findViewById(R.id.feed_list);
            waitFor(() -> comments.getAdapter().getItemCount() == 1);
            // Measuring and laying out at 480 by 800 makes the RecyclerView create its child rows.
            comments.measure(0, 0);
            comments.layout(0, 0, 480, 800);
            assertEquals("Nice part", ((TextView) comments.getChildAt(0).findViewById(R.id.comment_content)).getText().toString());

            feed.findViewById(R.id.feed_add_comment).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            ((EditText) feed.findViewById(R.id.comment_text)).setText("Check the hole");
            feed.findViewById(R.id.comment_post).performClick();
            // Posting returns to the fragment tagged Feed_Fragment.
            waitFor(() -> feed.getSupportFragmentManager().findFragmentByTag("Feed_Fragment") != null);
            // The form is URL-decoded before the JSON inside it is searched.
            assertTrue(URLDecoder.decode(forms.get("POST /api/commentsync"), "UTF-8").contains("\"content\":\"Check the hole\""));

            // Cleared, so the next wait sees only the markup's post.
            forms.clear();
            feed.findViewById(R.id.feed_add_markup).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            View markup = ((FrameLayout) feed.findViewById(R.id.markup_container)).getChildAt(0);
            feed.findViewById(R.id.markup_post).performClick();
            // The post completes only after the markup view has been drawn onto a bitmap, as the
            // following wait shows.
            markup.draw(new Canvas(Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888)));
            waitFor(() -> forms.containsKey("POST /api/commentsync"));
            assertTrue(URLDecoder.decode(forms.get("POST /api/commentsync"), "UTF-8").contains("\"commentType\":\"image\""));

            // The list is looked up again and awaited with its one comment before that comment is
            // removed.
            waitFor(() -> feed.findViewById(R.id.feed_list) != null && ((RecyclerView) feed.findViewById(R.id.feed_list)).getAdapter().getItemCount() == 1);
            ((FeedAdapter) ((RecyclerView) feed.findViewById(R.id.feed_list)).getAdapter()).remove(0);
            waitFor(() -> forms.containsKey("POST /api/deletecomment"));
            assertTrue(forms.get("POST /api/deletecomment").contains("commentid=c1"));

            // A tap on a comment closes the feed and shows the model as the comment saw it.
            FeedActivity again = Robolectric.buildActivity(FeedActivity.class).setup().get();
            RecyclerView list = again.findViewById(R.id.feed_list);
            waitFor(() -> list.getAdapter().getItemCount() == 1);
            list.measure(0, 0);
            list.layout(0, 0, 480, 800);
            list.getChildAt(0).performClick();
            assertTrue(again.isFinishing());
            // Zoom 2 comes from the comment's viewport.
            assertEquals(2f, viewer.glRenderer.actRenderer.camera.getZoomFactor(), 0f);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void markupEditorShowsItsTourOnceAndDrawsInTheChosenColour() throws Exception {
        HttpServer server = serve(new HashMap<>(), new HashMap<>());
        ViewerActivity viewer = openSample();
        // A blank 480 by 640 snapshot is saved and its path stored as imagePath, the image the
        // markup editor opens.
        new Preferences().set("imagePath", new SnapshotSaver().save(viewer, new int[480 * 640], 480, 640, false));
        FeedActivity feed = Robolectric.buildActivity(FeedActivity.class).setup().get();
        feed.findViewById(R.id.feed_markup_editor).performClick();
        // Opening the markup editor also closes the feed.
        assertTrue(feed.isFinishing());
        MarkupActivity editor = next(feed, MarkupActivity.class);
        // On its first open the editor starts its tour; Done closes the tour.
        TourMarkup tour = next(editor, TourMarkup.class);
        tour.findViewById(R.id.tour_done).performClick();
        assertTrue(tour.isFinishing());

        shadowOf(editor).clickMenuItem(R.id.sub_menu_blue_color);
        MarkupView view = (MarkupView) ((LinearLayout) editor.findViewById(R.id.markviewmainlayout)).getChildAt(0);
        // The active path's paint takes the colour chosen in the menu.
        assertEquals(Color.BLUE, view.activePath.second.getColor());

        // A second open shows no tour.
        MarkupActivity again = Robolectric.buildActivity(MarkupActivity.class).setup().get();
        // Nothing started means no tour on the second open.
        assertNull(shadowOf(again).getNextStartedActivity());
        server.stop(0);
    }

    @Test
    public void snapshotThatCannotBeWrittenGivesNoPath() throws Exception {
        ViewerActivity viewer = openSample();
        // A plain file stands where the snapshot folder should be, so the image cannot be written.
        File images = new File(new LocalFolder().getImageDataFolder());
        // Removes the snapshot folder and puts a plain file at its path.
        LocalFolder.deleteRecursive(images);
        assertTrue(images.createNewFile());
        try {
            // With no folder to write into, save returns null.
            assertNull(new SnapshotSaver().save(viewer, new int[480 * 640], 480, 640, false));
        } finally {
            // The plain file is removed even if the assertion fails, so the path is free for other
            // tests.
            images.delete();
        }
    }

    /** A tap and a second one 100 ms later at the same point, as the user double-taps the markup. */
    static void doubleTap(View view, long time, float x, float y) {
        // Each tap lasts 50 ms and the second down comes 100 ms after the first up, well within
        // the platform's 300 ms double-tap timeout.
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time + 150, time + 150, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time + 150, time + 200, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void markupTextReadsTopDownAndADoubleTapKeepsTheTypedText() throws Exception {
        HttpServer server = serve(new HashMap<>(), new HashMap<>());
        ViewerActivity viewer = openSample();
        new Preferences().set("imagePath", new SnapshotSaver().save(viewer, new int[480 * 640], 480, 640, false));
        MarkupActivity editor = Robolectric.buildActivity(MarkupActivity.class).setup().get();
        MarkupView view = (MarkupView) ((LinearLayout) editor.findViewById(R.id.markviewmainlayout)).getChildAt(0);

        // A note is typed, dragged to (200, 300) and placed with a double tap.
        long t = SystemClock.uptimeMillis();
        view.draw("note");
        // The typed note is dragged from (150, 250) to (200, 300).
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 150, 250, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 200, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 200, 300, 0));
        // A double tap at (50, 600) places the note; the list then holds one text.
        doubleTap(view, t + 1000, 50, 600);
        assertEquals(1, view.textList.size());

        // Two typed lines read top down: the first is drawn above the second.
        view.draw("first\nsecond");
        Map<String, Float> lines = new HashMap<>();
        // A Canvas subclass records the baseline y of each drawText call by its text, so the line
        // order can be compared.
        view.draw(new Canvas(Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, android.graphics.Paint paint) {
                lines.put(text, y);
            }
        });
        assertTrue(lines.get("first") < lines.get("second"));

        // A double tap on the placed note takes it up again; the typed text is kept among the placed ones.
        // (Robolectric's paint measures no text; the note's box is given the height and width a device measures.)
        view.textList.get(0).first.RECT.set(40, 120);
        doubleTap(view, t + 2000, 205, 299);
        // The placed note becomes the active text again, and the typed two-line text takes its
        // place in the list, which still holds one entry.
        assertEquals("note", view.activeText.first.TEXT);
        assertEquals(1, view.textList.size());
        assertEquals("first\nsecond", view.textList.get(0).first.TEXT);
        server.stop(0);
    }

    @Test
    public void helpOpensTheUserGuide() throws Exception {
        ViewerActivity viewer = openSample();
        shadowOf(viewer).clickMenuItem(R.id.action_help);
        HelpActivity help = next(viewer, HelpActivity.class);
        // The help screen's title is the user guide string.
        assertEquals(help.getString(R.string.userguide), help.getTitle().toString());
    }

    @Test
    public void lockedFileOffersTheSubscriptionAndLocksItsTools() throws Exception {
        // A cloud file opened without unlocking.
        ViewerActivity viewer = openViewer("0123456789abcdef0123456789abcdef0123", "cloud", new ArrayList<String>(), false);
        Menu tools = ((BottomNavigationView) viewer.findViewById(R.id.bottom_navigationview)).getMenu();
        // Tool 1 stays enabled; tools 2 and 4 are disabled for a locked file.
        assertTrue(tools.getItem(1).isEnabled());
        assertFalse(tools.getItem(2).isEnabled());
        assertFalse(tools.getItem(4).isEnabled());
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.subscribebanner).getVisibility());
        viewer.findViewById(R.id.subscribeto).performClick();
        // The subscribe link starts InAppActivity.
        assertEquals(InAppActivity.class.getName(), shadowOf(viewer).getNextStartedActivity().getComponent().getClassName());
    }
}
