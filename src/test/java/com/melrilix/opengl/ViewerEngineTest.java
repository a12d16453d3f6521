/*
 * Drives OGLRenderer under Robolectric through the calls the GL thread and the viewer screen make,
 * then checks camera animation, picking, dimension and measurement text, unit conversion,
 * snapshots, textures, node visibility, material colouring and failed loads. setUp builds an
 * activity whose panel holds the TextViews the renderer writes to, a surface view that only counts
 * render requests, a proxy ViewerClient that hands out these objects, and a proxy GL10 that
 * answers every call with zero or null except glReadPixels. open zips a TestModel into the app
 * data folder, loads it and draws one frame; most tests need that frame before they touch the
 * ModelRenderer. JUnit makes a new instance per test, so the fields start fresh each time.
 */
package com.melrilix.opengl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.geometric.glovius.R;
import com.melrilix.data.Camera;
import com.melrilix.glovius.lib.LoadLocalFileTask;
import com.melrilix.measurement.Color;
import com.melrilix.measurement.Entity;
import com.melrilix.measurement.PickingEncoder;
import com.melrilix.utils.CameraUtils;
import com.melrilix.utils.FileListClientHolder;
import com.melrilix.utils.LocalFolder;
import com.melrilix.utils.UnitConversion;
import com.melrilix.utils.ViewerClient;
import com.melrilix.utils.ViewerClientHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * The viewer engine's jobs that the viewer's screen tests do not reach, run through OGLRenderer as
 * the viewer drives it: the test plays the GL thread (onSurfaceCreated/Changed, onDrawFrame) with a
 * fake GL10 and the viewer screen with a ViewerClient whose activity holds the views the renderer
 * writes to.
 */
@RunWith(RobolectricTestRunner.class)
public class ViewerEngineTest {
    static {
        // FileListActivity loads the native library when the app starts; this test starts the viewer engine alone.
        System.loadLibrary("GLES20Fix");
    }

    /**
     * The client proxy returns this from getActivity, and text() reads the renderer's output from
     * its TextViews.
     */
    private AppCompatActivity activity;
    /**
     * The client proxy reads this field on each getGLRenderer call rather than capturing it, so it
     * can be assigned after the proxy is built.
     */
    private OGLRenderer renderer;
    /**
     * Its requestRender only counts, so no GL thread runs; a frame is drawn only when a test calls
     * onDrawFrame itself.
     */
    private CustomGLSurfaceView view;
    private GL10 gl;
    /**
     * Counts requestRender calls on view; the standard view test expects 50 of them, one per
     * animation step.
     */
    private int renderRequests;
    /** What the fake GL10 returns from glReadPixels, bottom row first. */
    private int[] screen;
    /** The stored model, in the app data folder the file list shows. */
    private File archive;

    @Before
    public void setUp() {
        // setup() takes the activity through its lifecycle, so setContentView and findViewById
        // work on it.
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        LinearLayout panel = new LinearLayout(activity);
        // The panel and the four TextViews carry the ids the tests read back: item1 for
        // measurement text, xDim, yDim and zDim for dimensions.
        panel.setId(R.id.measurement_ui_layout);
        for (int id : new int[]{R.id.item1, R.id.xDim, R.id.yDim, R.id.zDim}) {
            TextView text = new TextView(activity);
            text.setId(id);
            panel.addView(text);
        }
        activity.setContentView(panel);
        view = new CustomGLSurfaceView(activity) {
            @Override
            public void requestRender() {
                renderRequests++;
            }
        };
        // The holders are static, so both clients are set before any renderer call reaches them.
        FileListClientHolder.setClient(null);
        // Methods other than the three named ones return false where the result is boolean and
        // null otherwise; a method with another primitive result would throw, since null cannot be
        // unboxed.
        ViewerClientHolder.setClient((ViewerClient) Proxy.newProxyInstance(ViewerClient.class.getClassLoader(),
                new Class<?>[]{ViewerClient.class}, (proxy, method, args) ->
                        method.getName().equals("getActivity") ? activity
                                : method.getName().equals("getGLView") ? view
                                : method.getName().equals("getGLRenderer") ? renderer
                                : method.getReturnType() == boolean.class ? false : null));
        // GL10 methods that return int get 0, which glGetError reads as no error; all others
        // return null.
        gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class}, (proxy, method, args) -> {
            // args[6] is the pixel buffer of glReadPixels; while screen is null nothing is written
            // into it.
            if (method.getName().equals("glReadPixels") && screen != null)
                ((IntBuffer) args[6]).put(screen);
            return method.getReturnType() == int.class ? 0 : null;
        });
        // The order follows a real surface: parent view, then onSurfaceCreated, then an 800x600
        // viewport whose 4:3 aspect the zoom test depends on.
        renderer = new OGLRenderer();
        renderer.setParentView(view);
        renderer.onSurfaceCreated(gl, null);
        renderer.onSurfaceChanged(gl, 800, 600);
    }

    @After
    public void tearDown() {
        // Only the zip is removed; the unzipped folder is left in place.
        if (archive != null)
            archive.delete();
    }

    /** Opens the model the way the viewer does (stored zip, unzip folder named after it) and draws one frame. */
    private ModelRenderer open(TestModel model) throws Exception {
        // The unzip path set next must name the same archive, since the model is unpacked into a
        // folder named after it.
        archive = model.zipTo(new File(new LocalFolder().getAppDataFolder(), "Two Cubes.step.glovius"));
        LocalFolder.setCurrentUnzipFilePath("Two Cubes.step.glovius");
        // loadFile returns false on failure, so a broken test model fails here before any drawing.
        assertTrue(renderer.loadFile(archive.getPath(), "Two Cubes.step", new LoadLocalFileTask()));
        // This first frame builds the node structure that highlight and transparency need.
        renderer.onDrawFrame(gl);
        return renderer.actRenderer.modelRenderer;
    }

    /**
     * nodeId is private, so reflection sets it, as a pick pass would after reading a node colour.
     */
    private void setPickedNode(int node) throws Exception {
        Field nodeId = ActObjectPickRenderer.class.getDeclaredField("nodeId");
        nodeId.setAccessible(true);
        nodeId.set(renderer.pickRenderer, node);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Compares only expected.length entries within 1e-4, so actual may be longer, as with the
     * first 12 of 16 matrix entries.
     */
    private static void assertFloats(float[] expected, float[] actual) {
        for (int i = 0; i < expected.length; i++)
            assertEquals("index " + i, expected[i], actual[i], 1e-4f);
    }

    @Test
    public void standardViewAnimatesToTheExactViewAtZoomOne() throws Exception {
        open(new TestModel());
        Camera camera = renderer.actRenderer.camera;
        // Zooming in by 2 about a screen point halves the zoom factor from 1 to 0.5.
        camera.zoomAbout(100, 100, 2f);
        assertEquals(0.5f, camera.getZoomFactor(), 0f);
        // the view spans half as much: aspect 4:3 times the box radius times the zoom
        assertEquals(camera.getBoxRadius() * 4f / 3f * 0.5f, 1f / camera.getProjectionMatrix()[0], 1e-4f);
        // A pan as well as the zoom, so the standard view must undo both: the final model view
        // below has no trace of this offset.
        camera.translate(50, 20);

        camera.setCameraOrientation(3, view);   // Top: no rotation for the default file type

        // After all 50 steps the zoom is back to exactly 1, not near it.
        assertEquals(1f, camera.getZoomFactor(), 0f);
        assertEquals(50, renderRequests);
        // model-view = translation to the box centre (1,1,1)
        assertFloats(new float[]{1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, -1, -1, -1, 1}, camera.getMVMatrix());
    }

    @Test
    public void aStandardViewFromAHalfTurnAboutTheXyDiagonalTurnsThroughAQuarterTurn() throws Exception {
        open(new TestModel());
        Camera camera = renderer.actRenderer.camera;
        // 180 degrees about the x=y axis: x and y swap, z flips
        camera.setRotationMatrix(new float[]{0, 1, 0, 0, 1, 0, 0, 0, 0, 0, -1, 0, 0, 0, 0, 1});
        // Filled from inside requestRender at step 25, the midpoint of the animation.
        float[] halfWay = new float[16];
        // A view of its own counts these steps, leaving renderRequests alone.
        camera.setCameraOrientation(3, new CustomGLSurfaceView(activity) {
            int steps;

            @Override
            public void requestRender() {
                if (++steps == 25)
                    System.arraycopy(camera.getRotationMatrix(), 0, halfWay, 0, 16);
            }
        });

        // half of the 50 steps back to Top (no rotation): 90 degrees about the same axis
        assertEquals(0.5f, halfWay[0], 1e-4f);
        // A quarter turn about the unit axis (1,1,0)/√2 has diagonal entries cos 90° + (1 − cos
        // 90°)·a², i.e. 0.5 for x and y and 0 for z, as checked here.
        assertEquals(0.5f, halfWay[5], 1e-4f);
        assertEquals(0f, halfWay[10], 1e-4f);
    }

    @Test
    public void aTapRunsThePickPassAndANodeColourDecodesToItsNode() throws Exception {
        open(new TestModel());
        // Requests a pick at the centre of the 800x600 view on the next frame.
        renderer.SingleTap = true;
        renderer.selectedPt = new android.graphics.Point(400, 300);
        renderer.onDrawFrame(gl);
        // the background (no node) was read: nothing is picked
        assertFalse(renderer.SingleTap);
        // screen is still null, so the fake glReadPixels writes nothing into the renderer's
        // buffer; the tap is consumed and no node is chosen.
        assertFalse(renderer.isNodeId);
        assertEquals(-1, renderer.pickRenderer.getNodeId());

        // The expected bytes pin the node encoding, and decode returns the id first and then the
        // entity type value.
        Color c = new PickingEncoder().encode(Entity.EntityTypes.NODE, 300);
        int[] rgba = {c.getR(), c.getG(), c.getB(), c.getA()};
        assertArrayEquals(new int[]{5, 0, 1, 44}, rgba);
        assertArrayEquals(new int[]{300, Entity.EntityTypes.NODE.getValue()}, new PickingEncoder().decode(rgba));
    }

    @Test
    public void dimensionsShowThePickedNodeExtentsInFileUnits() throws Exception {
        open(new TestModel());
        // Node 2 is Cube B, whose box in the test model is 1 by 2 by 0.5.
        setPickedNode(2);
        renderer.pickRenderer.drawBoundingbox(true);
        renderer.onDrawFrame(gl);
        // the frame hands the text to the UI thread through a worker thread
        for (int i = 0; i < 500 && text(R.id.xDim).isEmpty(); i++) {
            // Up to 500 waits of 20 ms, about 10 s; idling the main looper runs the text updates
            // posted to it.
            Thread.sleep(20);
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        }

        // The sizes 1, 2 and 0.5 come out times 1000, a conversion from metres to millimetres for
        // units code 3.
        assertEquals("X = 1000.0 mm", text(R.id.xDim));
        assertEquals("Y = 2000.0 mm", text(R.id.yDim));
        assertEquals("Z = 500.0 mm", text(R.id.zDim));
    }

    @Test
    public void measuresTheDistanceBetweenTwoPickedPoints() throws Exception {
        ModelRenderer model = open(new TestModel());
        // points are moved with node 2's world transform when the model compiles
        assertFloats(new float[]{2, 1, 1}, model.cont.entityPoints.get(1).getLocation());
        // Fills unitData with code 3's label, units and factor for 1 m, which the measurement text
        // uses.
        model.cont.unitData.add(UnitConversion.getUnitString("3"));
        model.cont.unitData.add(UnitConversion.getUnits("3"));
        model.cont.unitData.add(UnitConversion.convertToUnits("3", 1));
        model.cont.selectedEntities.add(model.cont.entityPoints.get(0));
        model.cont.selectedEntities.add(model.cont.entityPoints.get(1));

        renderer.pickRenderer.showMeasurementUI();
        renderer.pickRenderer.updateMeasurementData();

        // Point 0 at the origin also takes node 2's +1 in x and sits at (1,0,0); to (2,1,1) that
        // is √3 ≈ 1.732051, shown as 1732.051 mm with 1000 mm on each axis.
        assertEquals("\nDistance: ~1732.051 mm\nΔx:1000, Δy:1000, Δz:1000 mm", text(R.id.item1));
        // a single edge gives its length
        model.cont.selectedEntities.clear();
        model.cont.selectedEntities.add(model.cont.entitiesList.get(0));
        renderer.pickRenderer.updateMeasurementData();
        // The edge on node 1 runs from the origin to x = 1 under an identity transform, so its
        // length is 1000 mm.
        assertEquals("\nLength : 1000  mm", text(R.id.item1));
    }

    @Test
    public void centresOfGravityKeepTheirSignAndAreInMetres() throws Exception {
        TestModel model = new TestModel();
        // Three name/value pairs, each value carrying its own unit text.
        model.files.put("attributes", new TestModel.Bin().i(3).s("Gravity Center : X").s("-12.5 mm")
                .s("Gravity Center : Y").s("20 mm").s("Gravity Center : Z").s("-0.5 mm").bytes());
        // Per node, a count and then attribute indices: node 1 gets all three, nodes 0 and 2 get
        // none.
        model.files.put("nodeattributes", new TestModel.Bin().i(3).i(0).i(3, 0, 1, 2).i(0).bytes());
        ModelRenderer opened = open(model);

        java.nio.FloatBuffer cg = opened.cont.nodeCGPointMap.get(1).buffer;
        // −12.5 mm becomes −0.0125 m; the minus sign has to survive parsing the value string.
        assertFloats(new float[]{-0.0125f, 0.02f, -0.0005f}, new float[]{cg.get(0), cg.get(1), cg.get(2)});
    }

    @Test
    public void edgesRunningOppositeWaysAreParallel() throws Exception {
        ModelRenderer model = open(new TestModel());
        model.cont.unitData.add(UnitConversion.getUnitString("3"));
        model.cont.unitData.add(UnitConversion.getUnits("3"));
        model.cont.unitData.add(UnitConversion.convertToUnits("3", 1));
        // unit directions (2,2,1)/3 and its reverse, whose float dot product is just below -1
        Entity edge = new Entity(model.cont.entitiesList.get(0));
        edge.setDirection(new float[]{2 / 3f, 2 / 3f, 1 / 3f});
        Entity reverse = new Entity(model.cont.entitiesList.get(0));
        reverse.setDirection(new float[]{-2 / 3f, -2 / 3f, -1 / 3f});
        model.cont.selectedEntities.add(edge);
        model.cont.selectedEntities.add(reverse);

        renderer.pickRenderer.showMeasurementUI();
        renderer.pickRenderer.updateMeasurementData();

        // acos of a value below −1 is NaN, so this pair checks the parallel test right at that
        // edge.
        assertTrue(text(R.id.item1), text(R.id.item1).contains("Edges are parallel"));
    }

    @Test
    public void snapshotReadsTheFrameTopRowFirstInArgb() throws Exception {
        open(new TestModel());
        // A 2x2 viewport, so the four ints in screen fill the whole frame.
        renderer.onSurfaceChanged(gl, 2, 2);
        // GL rows bottom first, each pixel as bytes R,G,B,A in a little-endian int
        screen = new int[]{0xff0000ff, 0xff0000ff, 0xffff0000, 0xffff0000};
        // Asks for a capture on the next frame, which fills colorBuffer and sets imageCaptured.
        renderer.setCaptureImage();
        renderer.onDrawFrame(gl);

        // 0xff0000ff stored little-endian gives the bytes R=ff, G=0, B=0, A=ff, which is red, and
        // 0xffff0000 gives blue; the bottom-first GL rows red, blue come out top-first as blue,
        // red in ARGB, so the result looks like the input only by chance.
        assertTrue(renderer.imageCaptured);
        // top row: the blue pixels, bottom row: the red ones, as Android colours
        assertArrayEquals(new int[]{0xff0000ff, 0xff0000ff, 0xffff0000, 0xffff0000}, renderer.colorBuffer);
        assertEquals(android.graphics.Color.BLUE, renderer.colorBuffer[0]);
    }

    @Test
    public void feedCameraRoundTripsThroughEyeTargetAndUp() throws Exception {
        open(new TestModel());
        Camera camera = renderer.actRenderer.camera;
        // The result holds nine floats: eye, then target, then up.
        float[] eyeTargetUp = CameraUtils.getEyeTargetUp(camera.getMVMatrix(), camera.getBoxRadius());
        float r = camera.getBoxRadius();
        // the view is centred on the box centre and the eye sits the box radius in front of it
        assertFloats(new float[]{1, 1, 1}, java.util.Arrays.copyOfRange(eyeTargetUp, 3, 6));
        float[] eye = java.util.Arrays.copyOfRange(eyeTargetUp, 0, 3);
        // The eye's distance from the target (1,1,1) equals the box radius.
        assertEquals(r, (float) Math.sqrt((eye[0] - 1) * (eye[0] - 1) + (eye[1] - 1) * (eye[1] - 1) + (eye[2] - 1) * (eye[2] - 1)), 1e-4f);

        float[] mv = CameraUtils.getModelView(eye, java.util.Arrays.copyOfRange(eyeTargetUp, 3, 6),
                java.util.Arrays.copyOfRange(eyeTargetUp, 6, 9));
        // same orientation; the rebuilt view sits at the eye, r further along -z
        assertFloats(java.util.Arrays.copyOfRange(camera.getMVMatrix(), 0, 12), java.util.Arrays.copyOfRange(mv, 0, 12));
        assertEquals(camera.getMVMatrix()[14] - r, mv[14], 1e-4f);
    }

    @Test
    public void unitsLabelAndConvertFromMetres() {
        assertEquals(" mm", UnitConversion.getUnitString("3"));
        // Each conversion multiplies a metre value by the unit's factor; code 7 gives 39.37 per
        // metre.
        assertEquals(39.37, UnitConversion.convertToUnits("7", 1.0), 1e-4);
        // The reverse lookup maps the localized unit name back to its code.
        assertEquals("4", UnitConversion.getCodeOfUnits(activity.getString(R.string.centimetre)));
        // 1 m = 1e9 nm, both ways
        assertEquals(1e9, UnitConversion.convertToUnits("1", 1.0), 0);
        // The array form converts the first component, here 1 m to 1e9.
        assertEquals(1e9f, new UnitConversion().convertToUnits("1", new Float[]{1f, 0f, 0f})[0], 0f);
        assertEquals(1f, new UnitConversion().convertToMeter("1", 1e9f), 1e-6f);
        // This form takes the unit label "nm" rather than its code.
        assertEquals(1f, new UnitConversion().convertCurrentUnitToMeter("nm", 1e9f), 1e-6f);
        // the dimensions' miles agree with the measurements' miles
        assertEquals(UnitConversion.convertToUnits("10", 1000.0), new UnitConversion().convertToUnits("10", new Float[]{1000f, 0f, 0f})[0], 1e-4);
    }

    @Test
    public void materialTexturesAreCreatedFromTheModelFolder() throws Exception {
        TestModel model = new TestModel();
        // Two materials: material 0 has no texture (−1), material 1 uses texture 0.
        model.files.put("mattexmap", new TestModel.Bin().i(2).i(-1).i(0).bytes());
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        Bitmap.createBitmap(300, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // Texture 0 is read from the file "0.png" at the root of the model folder.
        model.files.put("0.png", png.toByteArray());
        ModelRenderer renderer = open(model);

        assertEquals("[-1, 0]", renderer.cont.matTexMap.toString());
        // The count is checked against 2, the number of materials, although only material 1 names
        // a texture.
        assertEquals(2, renderer.compiler.glTextures.size());
    }

    // ---- rules and error paths the jobs rest on ----

    @Test
    public void aModelThatFailsToParseIsNotOpened() throws Exception {
        TestModel model = new TestModel();
        model.files.put("meshes", new TestModel.Bin().i(1000).bytes());    // more offsets than the file holds
        archive = model.zipTo(new File(new LocalFolder().getAppDataFolder(), "Broken.glovius"));
        LocalFolder.setCurrentUnzipFilePath("Broken.glovius");

        // The load reports failure, and the pick renderer stays without a loaded file.
        assertFalse(renderer.loadFile(archive.getPath(), "Broken", new LoadLocalFileTask()));
        assertFalse(renderer.pickRenderer.isFileLoaded);
        renderer.onDrawFrame(gl);   // nothing to draw, and no failure
    }

    @Test
    public void optionalFilesMayBeMissingAndTruncatedMeshesAreDrawnAsBoxes() throws Exception {
        TestModel model = new TestModel();
        // Names, edges and points are removed to show that none of them is needed to open the
        // model.
        model.files.remove("nodenames");
        model.files.remove("entitylines");
        model.files.remove("points");
        model.files.remove("nodePoints");
        byte[] meshes = model.files.get("meshes");
        // The mesh header is 20 bytes and the records sit at 20 and 104, each 84 bytes long; 120
        // bytes keep record 0 whole and only 16 bytes of record 1.
        model.files.put("meshes", java.util.Arrays.copyOf(meshes, 120));   // second record cut short
        ModelRenderer opened = open(model);

        assertTrue(opened.compiler.glMeshes.get(0).hasBufferData);
        assertFalse(opened.compiler.glMeshes.get(1).hasBufferData);
        // unnamed nodes still get a structure, so show/hide and sections work
        assertEquals("Node 3", opened.nodeList.get(2).name);
        // A section plus a highlight then draws with the removed files and the box mesh in play.
        renderer.actRenderer.clipPlane.setType(ClipPlane.Type.YZ);
        opened.HighlightNode(1);
        renderer.onDrawFrame(gl);
        assertTrue(opened.highlightedNodesList.get(1));
    }

    @Test
    public void aModelWithoutCadTypeOrUnitsOpensAndDrawsASelectedEdge() throws Exception {
        TestModel model = new TestModel();
        // Only three properties, with no CADType or Units entries.
        model.files.put("property", new TestModel.Bin().i(3).s("Fileversion").s("2.0").s("Author").s("test")
                .s("Application").s("test").bytes());
        ModelRenderer opened = open(model);
        opened.cont.selectedEntities.add(opened.cont.entitiesList.get(0));

        renderer.onDrawFrame(gl);   // the edge is drawn with no alignment, and no failure
    }

    @Test
    public void anOlderModelVersionIsRefused() throws Exception {
        TestModel model = new TestModel();
        model.files.put("property", new TestModel.Bin().i(1).s("Fileversion").s("1.0").bytes());
        // Written unzipped into the files folder, so loadFile gets a folder path rather than an
        // archive.
        File folder = model.writeTo(new File(activity.getFilesDir(), "Old.glovius"));
        LocalFolder.setCurrentUnzipFilePath("Old.glovius");
        LoadLocalFileTask task = new LoadLocalFileTask();
        task.progressDlg = new android.app.ProgressDialog(activity);

        // The refusal marks the task as an older-version file and cancels it.
        assertFalse(renderer.loadFile(folder.getPath(), "Old", task));
        assertTrue(task.olderVersionFile);
        assertTrue(task.isCancelled());
    }

    @Test
    public void hideAllAndShowAllReachEveryChildNode() throws Exception {
        ModelRenderer model = open(new TestModel());
        // The node map lists nodes 1 and 2 as children of node 0; hiding all leaves the root
        // visible and hides both children.
        model.hideAllNodes();
        assertEquals("[true, false, false]", model.nodeVisibility.toString());
        model.showAllNodes();
        assertEquals("[true, true, true]", model.nodeVisibility.toString());
    }

    @Test
    public void highlightAndTransparencyBeforeTheFirstFrameDoNothing() throws Exception {
        archive = new TestModel().zipTo(new File(new LocalFolder().getAppDataFolder(), "Two Cubes.step.glovius"));
        LocalFolder.setCurrentUnzipFilePath("Two Cubes.step.glovius");
        assertTrue(renderer.loadFile(archive.getPath(), "Two Cubes.step", new LoadLocalFileTask()));
        ModelRenderer model = renderer.actRenderer.modelRenderer;
        // the node structure is built with the first frame
        model.HighlightNode(1);
        model.TransparentNode(2);
        renderer.onDrawFrame(gl);
        // With no node structure at call time, neither request is kept, even after the frame
        // builds it.
        assertEquals("[false, false, false]", model.highlightedNodesList.toString());
        assertEquals("[false, false, false]", model.transparentNodesList.toString());
    }

    /** Opens the model with one material that draws node 2, then node 1. */
    private ModelRenderer openOneMaterialForBothNodes() throws Exception {
        TestModel model = new TestModel();
        // Material 0 gets two mesh/node pairs, mesh 1 on node 2 first, then mesh 0 on node 1;
        // material 1 gets none.
        model.files.put("matpartgeompairmap", new TestModel.Bin().i(2).i(2, 1, 2, 0, 1).i(0).bytes());
        return open(model);
    }

    /** Draws a frame and returns the last diffuse colour uploaded for each node's mesh (node 2 sits at x = 1). */
    private java.util.Map<Integer, float[]> drawnDiffuse(ModelRenderer model) {
        java.util.Map<Integer, float[]> diffuse = new java.util.HashMap<>();
        // One-element array so the anonymous shader methods can change it.
        int[] node = {-1};
        model.modelShader = new ModelShader() {
            @Override
            public void uploadMVMatrix(int location, int count, boolean transpose, float[] value, int offset) {
                // Each model-view upload clears the node until a world matrix names one, so
                // diffuse uploads made without a world matrix are not credited to any node.
                node[0] = -1;
            }

            @Override
            void uploadWorldMatrix(float[] value) {
                // Only node 2's world matrix has an x translation of 1.
                node[0] = value[12] == 1 ? 2 : 1;
            }

            @Override
            void uploadDiffuse(float[] value) {
                if (node[0] != -1)
                    diffuse.put(node[0], value);
            }
        };
        renderer.onDrawFrame(gl);
        return diffuse;
    }

    private static float[] lit(float r, float g, float b) {
        // Passes the colour through multiplyVector with the light's diffuse, the form in which the
        // uploaded colours are compared.
        return new com.melrilix.math.MatrixUtils().multiplyVector(new float[]{r, g, b}, new LightRenderer().diffuse);
    }

    @Test
    public void aPlainNodeAfterAColouredHighlightedNodeKeepsItsMaterial() throws Exception {
        ModelRenderer model = openOneMaterialForBothNodes();
        model.colorNode(2);
        model.coloredNodesData.put(2, new float[]{1, 0, 0});
        model.HighlightNode(2);

        java.util.Map<Integer, float[]> diffuse = drawnDiffuse(model);
        // The highlighted red node 2 gets the mixed colour 1, 0.5, 0.
        assertFloats(lit(1, 0.5f, 0), diffuse.get(2));
        // Node 1, drawn after it with the same material, must get material 0's own 0.5, 0.5, 0.8
        // back.
        assertFloats(lit(0.5f, 0.5f, 0.8f), diffuse.get(1));
    }

    @Test
    public void aColouredNodeAfterAHighlightedTransparentNodeShowsItsColour() throws Exception {
        ModelRenderer model = openOneMaterialForBothNodes();
        model.TransparentNode(2);
        model.HighlightNode(2);
        model.colorNode(1);
        model.coloredNodesData.put(1, new float[]{1, 0, 0});

        // Node 1's red must not be replaced by anything from the highlighted, transparent node 2
        // drawn before it.
        assertFloats(lit(1, 0, 0), drawnDiffuse(model).get(1));
    }

    @Test
    public void compiledPartPointsGetOneSingleVertexBufferEach() throws Exception {
        TestModel model = new TestModel();
        // Per node, a count and then point indices.
        model.files.put("nodePoints", new TestModel.Bin().i(3).i(0).i(0).i(1, 1).bytes());   // node 2 lists point 1 only
        ModelRenderer opened = open(model);

        // compilePoints is called on the loaded container, so its result reflects this one-point
        // map.
        java.util.ArrayList<GLPoint> points = new PointCompiler().compilePoints(opened.cont);
        assertEquals(1, points.size());
        assertEquals(1, points.get(0).count);
    }

    @Test
    public void theSectionOutlineIsUploadedOnceAndReused() throws Exception {
        open(new TestModel());
        renderer.actRenderer.clipPlane.setType(ClipPlane.Type.YZ);
        renderer.onDrawFrame(gl);
        IntBuffer vbo = renderer.actRenderer.clipPlane.getGlPolyline().vbo;
        renderer.onDrawFrame(gl);
        // The same buffer object on both frames: the outline is not uploaded again.
        assertTrue(vbo == renderer.actRenderer.clipPlane.getGlPolyline().vbo);
    }

    @Test
    public void aHoleOutlineWithoutVerticesDrawsNothing() throws Exception {
        open(new TestModel());
        renderer.actRenderer.tempPolyline.setPolyline(new com.melrilix.data.Polyline());
        renderer.actRenderer.tempPolyline.createGeometry();
        renderer.onDrawFrame(gl);
        // With no vertices the outline never gets a buffer.
        assertTrue(renderer.actRenderer.tempPolyline.getGlPolyline().vbo == null);
    }
}
