/*
 * Handles touch picking and selection feedback for a GL scene. Each pick pass clears to white and
 * draws the model, the clip plane, or the point, edge or circle pick geometry with a pick shader.
 * It then reads back the pixels under the touch point and decodes them with PickingEncoder into an
 * id and a type. The pick methods write shared fields: nodeId, the selection flags, entityInfo,
 * and the container's selectedEntities list. render() reads those fields each frame to draw
 * highlights, and it starts short threads that post view updates to a Handler. showMeasurementUI
 * must run before any measurement text update, because it supplies item1, fileUnit and unitFactor.
 */
package com.melrilix.opengl;

import android.app.Activity;
import android.graphics.Point;
import android.opengl.GLES20;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.geometric.glovius.R;
import com.melrilix.math.VectorUtils;
import com.melrilix.measurement.Entity;
import com.melrilix.measurement.PickingEncoder;
import com.melrilix.utils.MathUtils;
import com.melrilix.utils.UnitConversion;
import com.melrilix.utils.ViewerClientHolder;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.microedition.khronos.opengles.GL10;

public class ActObjectPickRenderer {

    /**
     * Supplies the camera size, the model renderer with its shaders and container data, and the
     * clip plane renderer that every pass here draws through.
     */
    private ActRenderer actRenderer;

    float[] pt = new float[]{0.0f, 0.0f, 0.0f};
    /**
     * Last decoded point or polyline hit from renderSelectedEntity: index 0 is the entity id and
     * index 1 its type value; render() uses index 0 to draw the red hover point.
     */
    int[] entityInfo;
    /**
     * entitiesList entry for the last line, circle or curve hit; render() uses its parent id, id
     * and offset to draw it in red.
     */
    Entity polylineEntity;
    /**
     * -1 means no node is picked; otherwise it is the key into nodeHierarchy and bboxes used by
     * render() and updateDimensionViews().
     */
    private Integer nodeId = -1;
    public boolean nodeSelected = false;
    public boolean dimensionsPressed = false,mouseDown = false;
    public boolean isPlanePicked = false;
    public boolean isFileLoaded = false;
    public boolean isNodeselected = false,CGPointSelected = false;
    CGPointCompilerRenderer pointrenderer  = null;
    /**
     * renderLine and renderpoint last one frame, because render() clears them after drawing;
     * measureUpEvent decides whether a hit is also added to selectedEntities.
     */
    public boolean renderLine,renderpoint,measureUpEvent,isMeasurementScrolling;
    /**
     * When set, it suppresses the bounding box, the CGPoint marker and both UI runnables;
     * pickObject, drawBoundingbox, drawCGPoint and a successful getSelectedNodeId clear it.
     */
    public boolean doubleTap;
    private String fileUnit;
    private double unitFactor;
    TextView item1;
    /**
     * Set by renderSelectedEntity on each hit; render() consumes it only while selectedEntities is
     * non-empty, so otherwise it stays set for a later frame.
     */
    boolean updateUI;
    LinearLayout measurementUILayout;
    /**
     * A no-argument Handler binds to the Looper of the thread that constructs this object, so the
     * runnables below post their view work to that thread.
     */
    Handler handler = new Handler();
    /**
     * Started on a new thread by render(); it only posts, so doubleTap is checked when the posted
     * task runs, not when the thread started.
     */
    Runnable measurementRunnable = new Runnable() {
        public void run() {
            handler.post(new Runnable() {
                public void run() {
                    if(!doubleTap) {
                        updateMeasurementData();
                    }
                }
            });
        }
    };
    /**
     * Shows the bounding box dimensions while a node is selected and not double-tapped, and hides
     * the three dimension views in every other case.
     */
    Runnable  dimensionsRunnable = new Runnable() {
        public void run() {
            handler.post(new Runnable() {
                public void run() {
                    if(nodeSelected && !doubleTap)
                        updateDimensionViews();
                    else {
                        resetDimensionViews();
                    }

                }
            });
        }
    };

    public ActObjectPickRenderer(ActRenderer actRenderer) {

        this.actRenderer = actRenderer;
    }

    public int getNodeId()
    {
        return nodeId;
    }
    /**
     * Draws only the clip plane with the pick shader, then reports whether the pixel under pt
     * differs from the white background in its red channel.
     */
    public boolean pickPlane(GL10 gl,Point pt){
        GLES20.glViewport(0, 0, actRenderer.camera.width, actRenderer.camera.height);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT | GLES20.GL_STENCIL_BUFFER_BIT);
        GLES20.glClearColor(1.0f, 1.0f, 1.0f, 1.0f);
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);
        actRenderer.modelRenderer.pickShader.use();
        actRenderer.camera.renderer.uploadMVPMatrix(actRenderer.modelRenderer.pickShader);
        actRenderer.clipPlane.renderer.render();
        // With a white background the red byte reads 255, so a touch on empty space returns false
        // and any darker red returns true.
        return isPlanePicked(pt);
    }

    /**
     * Runs a full-state pick render of the model and decodes the single pixel under pt into
     * nodeId; depth testing is left off afterwards for the drawing that follows.
     */
    public void pickObject(Point pt){

        GLES20.glViewport(0, 0, actRenderer.camera.width, actRenderer.camera.height);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT | GLES20.GL_STENCIL_BUFFER_BIT);
        GLES20.glClearColor(1.0f, 1.0f, 1.0f, 1.0f);
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);
        actRenderer.modelRenderer.pickShader.use();
        actRenderer.camera.renderer.uploadMVPMatrix(actRenderer.modelRenderer.pickShader);
        actRenderer.modelRenderer.pickRender(new RenderFullState());
        // A miss stores -1 here, which overwrites any earlier selection and turns off the bounding
        // box in render().
        nodeId = getSelectedNode(pt);
        if (nodeId != -1) {
            nodeSelected = true;
            doubleTap = false;
        }
        else {
            nodeSelected = false;
        }
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);


    }
    /**
     * Shows the box for whatever nodeId holds now; a true flag also makes the next render() start
     * one dimension update.
     */
    public void drawBoundingbox(boolean flag)
    {
       nodeSelected = true;
       doubleTap = false;
       dimensionsPressed = flag;
    }
    public void drawCGPoint(boolean flg)
    {
        doubleTap = false;
        CGPointSelected = flg;
    }
    /**
     * Uses the same pick pass as pickObject, but a hit clears nodeSelected and CGPointSelected and
     * returns true. nodeId keeps the hit for a later drawBoundingbox or drawCGPoint call.
     */
    public boolean getSelectedNodeId(Point event)
    {
        GLES20.glViewport(0, 0, actRenderer.camera.width, actRenderer.camera.height);
        GLES20.glClearColor(1.0f,1.0f,1.0f,0.5f);
        GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT| GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glEnable(GLES20.GL_DEPTH_TEST );
        actRenderer.modelRenderer.pickShader.use();
        actRenderer.camera.renderer.uploadMVPMatrix(actRenderer.modelRenderer.pickShader);
        actRenderer.modelRenderer.pickRender(new RenderFullState());
        nodeId = getSelectedNode(event);
        if(nodeId != -1)
        {
            nodeSelected = false;
            doubleTap = false;
            CGPointSelected = false;
            GLES20.glDisable(GLES20.GL_DEPTH_TEST);
            return true;
        }
        else {
            GLES20.glDisable(GLES20.GL_DEPTH_TEST);
            nodeSelected = false;
        }
        return false;
    }
    /**
     * Draws this frame's overlays in a fixed order: the node box and its children, the CGPoint
     * marker, the red hover point or polyline, then the selected entities in yellow. After
     * drawing, it starts any pending UI update threads.
     */
    public void render(GL10 gl) {
        if (nodeSelected && !doubleTap) {
            BBoxPolylineCompilerRenderer polylineCompilerRenderer = new BBoxPolylineCompilerRenderer();
            gl.glDisable(GL10.GL_LIGHTING);
            polylineCompilerRenderer.displayBBox(gl, nodeId, actRenderer);
            // nodeHierarchy must map the selected nodeId to a child array; each child's box is
            // drawn with the same renderer as its parent.
            int[] children = actRenderer.modelRenderer.cont.nodeHierarchy.get(nodeId);
            for (int i = 0; i < children.length; i++) {
                polylineCompilerRenderer.displayBBox(gl, children[i], actRenderer);
            }
            gl.glEnable(GL10.GL_LIGHTING);
        }
        if (CGPointSelected && !doubleTap){
            // Created once and reused across frames, unlike the other renderers here, which are
            // built anew on each call.
            if(pointrenderer == null)
            pointrenderer = new CGPointCompilerRenderer();
            gl.glDisable(GL10.GL_LIGHTING);
            pointrenderer.displayPoint(gl,nodeId,actRenderer);
            gl.glEnable(GL10.GL_LIGHTING);

        }

        // Draws the latest hovered point in red at size 30; entityInfo[0] indexes
        // compiler.glPoint.
        if (renderpoint && entityInfo != null) {
            actRenderer.modelRenderer.ptShader.use();
            actRenderer.modelRenderer._camera.renderer.uploadMVPMatrix(actRenderer.modelRenderer.ptShader);
            PointRenderer pointRenderer1 = new PointRenderer();
            actRenderer.modelRenderer.ptShader.uploadColor(new float[]{1.0f,0.0f,0.0f,1.0f});

            actRenderer.modelRenderer.ptShader.uploadSize(30.0f);
            pointRenderer1.renderSinglePoint(actRenderer.modelRenderer.ptShader,actRenderer.modelRenderer.compiler.glPoint,entityInfo[0]);
            GLES20.glDisable(GLES20.GL_DEPTH_TEST);
           // Clearing the flag limits the highlight to one frame; a later pick must set it again.
           renderpoint = false;
            }
        if(renderLine && entityInfo != null){
            actRenderer.modelRenderer.plShader.use();
            actRenderer.modelRenderer._camera.renderer.uploadMVPMatrix(actRenderer.modelRenderer.plShader);
            PolylineRenderer polylineRenderer = new PolylineRenderer();
            actRenderer.modelRenderer.plShader.uploadColor(new float[]{1.0f,0.0f,0.0f,1.0f});
            // Both indices are range-checked: the parent id against worldTransforms and the entity
            // id against glPolylines. If either is out of range, nothing is drawn, but the flag is
            // still cleared below.
            if (polylineEntity.getParentId() < actRenderer.modelRenderer.postProcessor.worldTransforms.size()) {
                float[] matrix = actRenderer.modelRenderer.postProcessor.worldTransforms.get(polylineEntity.getParentId());

                // Applies the parent's world matrix so the polyline is drawn where its owning part
                // sits in the scene.
                actRenderer.modelRenderer._camera.renderer.applyTransform(matrix, actRenderer.modelRenderer.plShader,actRenderer.modelRenderer.modelViewMatrix);
                if (polylineEntity.getId() < actRenderer.modelRenderer.compiler.glPolylines.size()) {
                    polylineRenderer.renderSinglePolyline(actRenderer.modelRenderer.plShader,actRenderer.modelRenderer.compiler.glPolylines.get(polylineEntity.getId()),polylineEntity.getOffset());
                }
            }
            GLES20.glDisable(GLES20.GL_DEPTH_TEST);
           renderLine = false;

        }

        // Redraws every selected entity in yellow on each frame, with points at size 15, after
        // running the clip plane renderer with the matching shader.
        if (actRenderer.modelRenderer.cont.selectedEntities.size() > 0) {

            for (int m = 0; m < actRenderer.modelRenderer.cont.selectedEntities.size(); m++) {
                Entity entity = actRenderer.modelRenderer.cont.selectedEntities.get(m);
                if (entity.getTypes().equals(Entity.EntityTypes.POINT)) {
                    actRenderer.modelRenderer.ptShader.use();
                    actRenderer.modelRenderer._camera.renderer.uploadMVPMatrix(actRenderer.modelRenderer.ptShader);
                    PointRenderer pointRenderer = new PointRenderer();
                    actRenderer.modelRenderer.ptShader.uploadColor(new float[]{1.0f,1.0f,0.0f,1.0f});
                    actRenderer.modelRenderer.ptShader.uploadSize(15.0f);
                    actRenderer.clipPlane.renderer.render(actRenderer.modelRenderer.ptShader);
                    pointRenderer.renderSinglePoint(actRenderer.modelRenderer.ptShader,actRenderer.modelRenderer.compiler.glPoint,entity.getId());
                    GLES20.glDisable(GLES20.GL_DEPTH_TEST);
                }
                // Only LINE and CIRCLE entries are drawn in this loop, so a selected CURVE is
                // stored but gets no yellow highlight here.
                if(entity.getTypes().equals(Entity.EntityTypes.LINE) || entity.getTypes().equals(Entity.EntityTypes.CIRCLE)) {
                    actRenderer.modelRenderer.plShader.use();
                    actRenderer.modelRenderer._camera.renderer.uploadMVPMatrix(actRenderer.modelRenderer.plShader);
                    float matrix[] = actRenderer.modelRenderer.postProcessor.worldTransforms.get(entity.getParentId());
                    actRenderer.modelRenderer._camera.renderer.applyTransform(matrix, actRenderer.modelRenderer.plShader,actRenderer.modelRenderer.modelViewMatrix);
                    PolylineRenderer polylineRenderer = new PolylineRenderer();
                    actRenderer.modelRenderer.plShader.uploadColor(new float[]{1.0f,1.0f,0.0f,1.0f});
                    actRenderer.clipPlane.renderer.render(actRenderer.modelRenderer.plShader);
                    if(entity.getId() < actRenderer.modelRenderer.compiler.glPolylines.size())
                        polylineRenderer.renderSinglePolyline(actRenderer.modelRenderer.plShader, actRenderer.modelRenderer.compiler.glPolylines.get(entity.getId()), entity.getOffset());
                    GLES20.glDisable(GLES20.GL_DEPTH_TEST);
                }
            }
            if(updateUI)
            {
                // The thread only posts to the handler, so the text itself is written on the
                // handler's thread.
                Thread gestureThread = new Thread(measurementRunnable);
                gestureThread.start();
                updateUI = false;
            }

        }
        // dimensionsPressed and isFileLoaded each start one dimension update and are then cleared,
        // so each request is handled once.
        if(dimensionsPressed)
        {
            Thread gestureThread = new Thread(dimensionsRunnable);
            gestureThread.start();
            dimensionsPressed = false;
        }
        if(isFileLoaded)
        {
            Thread gestureThread = new Thread(dimensionsRunnable);
            gestureThread.start();
            isFileLoaded = false;

        }
    }

    private boolean isPlanePicked(Point pt){

        return getpickedColor(pt)[0] == 255 ? false : true;
    }

    /**
     * Reads one RGBA pixel and flips y, because GL rows start at the bottom while touch y starts
     * at the top: with height 800, a touch at y 100 reads row 700. It returns the raw red, green
     * and blue values.
     */
    private float[] getpickedColor(Point point) {
        ByteBuffer pixelBuffer = ByteBuffer.allocateDirect(1 * 1 * 4)
                .order(ByteOrder.nativeOrder());
        pixelBuffer.position(0);
        // A null point leaves the freshly allocated direct buffer at zero, so every channel reads
        // 0.
        if (point != null) {
            GLES20.glReadPixels(point.x, actRenderer.camera.height - point.y, 1, 1, GLES20.GL_RGBA,
                    GLES20.GL_UNSIGNED_BYTE, pixelBuffer);
        }
        int red = (pixelBuffer.get(0) & 0xff);
        int green = (pixelBuffer.get(1) & 0xff);
        int blue = (pixelBuffer.get(2) & 0xff);
        int alpha = (pixelBuffer.get(3) & 0xff);
        int inputColorId[] = new int[]{red, green, blue, alpha};
        PickingEncoder pickingEncoder = new PickingEncoder();
            pickingEncoder.decode(inputColorId);
        float[] colorId = new float[]{red, green, blue};
        return colorId;
    }
    /**
     * Reads the single pixel under the point and returns PickingEncoder's decoding of it; callers
     * use index 0 as the id and index 1 as the type.
     */
    private int[] getId(Point point) {
        ByteBuffer pixelBuffer = ByteBuffer.allocateDirect(1 * 1 * 4)
                .order(ByteOrder.nativeOrder());
        pixelBuffer.position(0);
        if (point != null) {
            GLES20.glReadPixels(point.x, actRenderer.camera.height - point.y, 1, 1, GLES20.GL_RGBA,
                    GLES20.GL_UNSIGNED_BYTE, pixelBuffer);
        }
        int red = (pixelBuffer.get(0) & 0xff);
        int green = (pixelBuffer.get(1) & 0xff);
        int blue = (pixelBuffer.get(2) & 0xff);
        int alpha = (pixelBuffer.get(3) & 0xff);
        int inputColorId[] = new int[]{red, green, blue, alpha};
        PickingEncoder pickingEncoder = new PickingEncoder();
        int decodedId[] = pickingEncoder.decode(inputColorId);
        return decodedId;
    }
    /**
     * Reads whatever the pick pass just left in the current color buffer, so it must be called
     * right after that pass and before anything else is drawn.
     */
    private int getSelectedNode(Point point) {
        int[] intArray = getId(point);
        // Only decoded ids whose second element is the node type value count as a node hit.
        // Anything else, including a background pixel, yields -1.
        if (intArray[1]==Entity.EntityTypes.NODE.getValue()) {
            return intArray[0];
        } else {
            return (-1);
        }

    }

    /**
     * Bounding box entries 0 to 2 are subtracted from entries 3 to 5 to give the X, Y and Z
     * extents. Each extent is rounded to three decimals, so an extent of 12.34567 becomes
     * 12346/1000 = 12.346. The values are then converted to the scene unit before being written to
     * the three views.
     */
    public void updateDimensionViews()
    {
        Activity activity = ViewerClientHolder.getClient().getActivity();
        float[] boundingBox = actRenderer.modelRenderer.cont.bboxes.get(nodeId);
        Float[] dim = new Float[3];
        dim[0] = (float) (Math.round((boundingBox[3]-boundingBox[0])*1000d)/1000d);
        dim[1] = (float) (Math.round((boundingBox[4]-boundingBox[1])*1000d)/1000d);
        dim[2] = (float) (Math.round((boundingBox[5]-boundingBox[2])*1000d)/1000d);
        // The scene unit is read from the fifth properties entry's second value, with surrounding
        // spaces trimmed.
        String scene_unit = actRenderer.modelRenderer.cont.properties.get(4).second.trim();
        UnitConversion unitConversion = new UnitConversion();
        Float[] newUnits = unitConversion.convertToUnits(scene_unit,dim);
        String xDim = newUnits[0].toString(),yDim = newUnits[1].toString(),zDim = newUnits[2].toString();
        String unit = UnitConversion.getUnitString(scene_unit);
        TextView xtextView = (TextView) activity.findViewById(R.id.xDim);
        xtextView.setVisibility(View.VISIBLE);
        xtextView.setText("X = " + xDim.concat(unit));
        TextView ytextView = (TextView) activity.findViewById(R.id.yDim);
        ytextView.setVisibility(View.VISIBLE);
        ytextView.setText("Y = " + yDim.concat(unit));
        TextView ztextView = (TextView) activity.findViewById(R.id.zDim);
        ztextView.setVisibility(View.VISIBLE);
        ztextView.setText("Z = " + zDim.concat(unit));


    }
    /**
     * Hides the three dimension views; it does not clear their text, so showing them again needs
     * updateDimensionViews().
     */
    public void resetDimensionViews()
    {
        Activity activity = ViewerClientHolder.getClient().getActivity();
        TextView xtextView = (TextView) activity.findViewById(R.id.xDim);
        xtextView.setVisibility(View.GONE);
        TextView ytextView = (TextView) activity.findViewById(R.id.yDim);
        ytextView.setVisibility(View.GONE);
        TextView ztextView = (TextView) activity.findViewById(R.id.zDim);
        ztextView.setVisibility(View.GONE);
    }

    /**
     * Shared setup for the point, edge and circle pick passes: full viewport, white background,
     * and cleared color and depth with depth testing on.
     */
    private void setupViewPort()
    {
        GLES20.glViewport(0, 0, actRenderer.camera.width, actRenderer.camera.height);
        GLES20.glClearColor(1.0f,1.0f,1.0f,1.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        GLES20.glEnable(GLES20.GL_DEPTH_TEST );
    }
    /**
     * Edge pick pass: the clip plane renderer runs with the polyline shader before the model draws
     * its edges in pick colors.
     */
    private void edgeRenderer()
    {
        actRenderer.clipPlane.renderer.render(actRenderer.modelRenderer.plShader);
        actRenderer.modelRenderer.edgePickRender();
    }
    /**
     * Circle pick pass, set up the same way as edgeRenderer but drawing the model's circles.
     */
    private void circleRenderer()
    {
        actRenderer.clipPlane.renderer.render(actRenderer.modelRenderer.plShader);
        actRenderer.modelRenderer.circlePickRender();
    }
    /**
     * Each of these three entry points runs clear, then one pick pass, then readback, so it must
     * be called on the GL thread with the context current.
     */
    public void renderPointEntities(Point pt)
    {
        this.setupViewPort();
        this.pointRenderer();
        this.renderSelectedEntity(pt);
    }
    public void renderEdgeEntities(Point pt)
    {
        this.setupViewPort();
        this.edgeRenderer();
        this.renderSelectedEntity(pt);
    }
    public void renderCircleEntities(Point pt)
    {
        this.setupViewPort();
        this.circleRenderer();
        this.renderSelectedEntity(pt);
    }

    /**
     * Point pick pass: binds the point shader, runs the clip plane renderer with it, then draws
     * the points in pick colors.
     */
    private void pointRenderer()
    {
        actRenderer.modelRenderer.pointShader.use();
        actRenderer.clipPlane.renderer.render(actRenderer.modelRenderer.pointShader);
        actRenderer.modelRenderer.pointPickRender();
    }
    /**
     * Takes the same instance lock as updateMeasurementData, so edits to selectedEntities here do
     * not interleave with building the measurement text.
     */
    public synchronized void renderSelectedEntity(Point pt)
    {
        int[] entityDetails = getEntityInfo(pt);
        // A NONE result changes nothing, so the previous hover flags and entityInfo stay as they
        // were.
        if (entityDetails[1] != Entity.EntityTypes.NONE.getValue() ){
            if(entityDetails[1] == Entity.EntityTypes.POINT.getValue()) {
                renderpoint = true;
                entityInfo = entityDetails;
                updateUI = true;
                Entity point;
                // Only a touch-up event adds the point to selectedEntities; other calls just mark
                // it for the red hover highlight.
                if(measureUpEvent) {
                    if(entityInfo[0] < actRenderer.modelRenderer.cont.entityPoints.size()) {
                         point = actRenderer.modelRenderer.cont.entityPoints.get(entityInfo[0]);
                        // Points form a window of the last two picks. [A,B] plus C gives [copy of
                        // B, C]; more than two entries restart as [C]; and [] or [A] simply
                        // append, giving [C] or [A,C].
                        if (actRenderer.modelRenderer.cont.selectedEntities.size() == 2) {
                            Entity entity = actRenderer.modelRenderer.cont.selectedEntities.get(1);
                            Entity entity1 = new Entity(entity);
                            actRenderer.modelRenderer.cont.selectedEntities.clear();
                            actRenderer.modelRenderer.cont.selectedEntities.add(entity1);
                            actRenderer.modelRenderer.cont.selectedEntities.add(point);
                        } else if (actRenderer.modelRenderer.cont.selectedEntities.size() > 2) {
                            actRenderer.modelRenderer.cont.selectedEntities.clear();
                            actRenderer.modelRenderer.cont.selectedEntities.add(point);

                        } else actRenderer.modelRenderer.cont.selectedEntities.add(point);
                    }
                    isMeasurementScrolling = false;
                }

            }
            // getEntityInfo stops its scan early only on POINT, LINE or CIRCLE, so a CURVE arrives
            // here only when it is the decode of the last pixel scanned.
            if ((entityDetails[1] == Entity.EntityTypes.LINE.getValue() || entityDetails[1] == Entity.EntityTypes.CIRCLE.getValue() || entityDetails[1] == Entity.EntityTypes.CURVE.getValue())) {
               renderLine = true;
                entityInfo = entityDetails;
                updateUI = true;
                // When the id is out of range, polylineEntity keeps its previous value, and
                // render() draws that entity.
                if(entityInfo[0] <actRenderer.modelRenderer.cont.entitiesList.size())
                    polylineEntity = actRenderer.modelRenderer.cont.entitiesList.get(entityInfo[0]);
                Entity polylineEntity_;
                if(measureUpEvent) {
                    if(entityInfo[0] < actRenderer.modelRenderer.cont.entitiesList.size()) {
                        polylineEntity_ = actRenderer.modelRenderer.cont.entitiesList.get(entityInfo[0]);

                        // If exactly two entries are selected and either is a point, the list
                        // restarts with the new polyline: [P,L1] plus L2 gives [L2]. Otherwise it
                        // appends, so [L1,L2] plus L3 gives [L1,L2,L3]; this lets lines add up for
                        // the total length.
                        if (actRenderer.modelRenderer.cont.selectedEntities.size() == 2) {
                            if (actRenderer.modelRenderer.cont.selectedEntities.get(0).getTypes() == Entity.EntityTypes.POINT
                                    || actRenderer.modelRenderer.cont.selectedEntities.get(1).getTypes() == Entity.EntityTypes.POINT) {
                                actRenderer.modelRenderer.cont.selectedEntities.clear();
                                actRenderer.modelRenderer.cont.selectedEntities.add(polylineEntity_);

                            } else actRenderer.modelRenderer.cont.selectedEntities.add(polylineEntity_);

                        } else actRenderer.modelRenderer.cont.selectedEntities.add(polylineEntity_);
                    }
                    isMeasurementScrolling = false;

                }


            }
        }
    }

    // Reads a 50x50 pixel block at the touch point and returns the first decoded point, line or circle id
    private int[] getEntityInfo(Point point) {
        // glReadPixels treats (x, height - y) as the lower-left corner, so the block covers 50
        // rows at and above the touch on screen and 50 columns to its right.
        int[] intArray = null;
        ByteBuffer pixelBuffer = ByteBuffer.allocateDirect(50 * 50 * 4)
                .order(ByteOrder.nativeOrder());
        pixelBuffer.position(0);
        if (point != null) {
            GLES20.glReadPixels(point.x, actRenderer.camera.height - point.y, 50, 50, GLES20.GL_RGBA,
                    GLES20.GL_UNSIGNED_BYTE, pixelBuffer);
        }
        // Pixels are scanned four bytes at a time, from the block's bottom row upward. When no
        // pixel matches, intArray holds the decode of the last pixel examined.
        for (int i = 0; i < 50 * 50 * 4; ) {
            int index = 0;
            int red = (pixelBuffer.get(index + i) & 0xff);
            index++;
            int green = (pixelBuffer.get(index + i) & 0xff);
            index++;
            int blue = (pixelBuffer.get(index + i) & 0xff);
            index++;
            int alpha = (pixelBuffer.get(index + i) & 0xff);
            i += 4;

            int inputColorId[] = new int[]{red, green, blue, alpha};
            PickingEncoder pickingEncoder = new PickingEncoder();
            intArray = pickingEncoder.decode(inputColorId);
            if(intArray[1] == Entity.EntityTypes.POINT.getValue() || intArray[1] == Entity.EntityTypes.LINE.getValue() || intArray[1] == Entity.EntityTypes.CIRCLE.getValue())
                break;

        }
        return intArray;
    }

    /**
     * Builds the measurement text from the selected entities on the handler thread. It needs
     * item1, unitFactor and fileUnit, which showMeasurementUI sets. entity_ is the most recent
     * selection, and the text is rebuilt from scratch on each call.
     */
    public synchronized void updateMeasurementData() {

        int number = actRenderer.modelRenderer.cont.selectedEntities.size();

        if(number > 0) {
            Entity entity_ = actRenderer.modelRenderer.cont.selectedEntities.get(number - 1);
            // The mask starts with all 16 low bits set and is ANDed with each entity's attributes,
            // so only attributes shared by every selection survive. For example, LENGTH|DIRECTION
            // ANDed with LENGTH|LOCATION leaves LENGTH.
            int combination = 0xFFFF;
            // clear the previous text
            item1.setText("");
            for (int i = 0; i < actRenderer.modelRenderer.cont.selectedEntities.size(); i++) {
                Entity entity = actRenderer.modelRenderer.cont.selectedEntities.get(i);
                combination = combination & entity.getAttributesResult();
            }
            // A single selection shows at most one group, checked in order: length and radius,
            // then length alone, then location.
            if (number == 1) {
                if ((combination & Entity.EntityAttributes.RADIUS.getValue()) == Entity.EntityAttributes.RADIUS.getValue()) {
                    Entity arc = actRenderer.modelRenderer.cont.selectedEntities.get(0);
                    double length = arc.getLength();
                    double radius = arc.getRadius();
                    double length_ = MathUtils.getDataInMeasuredUnitDouble(unitFactor, length);
                    double radius_ = MathUtils.getDataInMeasuredUnitDouble(unitFactor, (float)radius);
                    item1.append("\nLength : " + MathUtils.roundOffValue(length_) + " " + fileUnit);
                    item1.append("\nRadius : " + MathUtils.roundOffValue(radius_) + " " + fileUnit);
                } else if ((combination & Entity.EntityAttributes.LENGTH.getValue()) == Entity.EntityAttributes.LENGTH.getValue()) {
                    Entity edge = actRenderer.modelRenderer.cont.selectedEntities.get(0);
                    double length = edge.getLength();
                    double length_ = MathUtils.getDataInMeasuredUnitDouble(unitFactor, (float)length);
                    item1.append("\nLength : " + MathUtils.roundOffValue(length_) + " " + fileUnit);
                } else if ((combination & Entity.EntityAttributes.LOCATION.getValue()) == Entity.EntityAttributes.LOCATION.getValue()) {
                    Entity vertex = actRenderer.modelRenderer.cont.selectedEntities.get(0);
                    float[] point = vertex.getLocation();
                    double xVal = MathUtils.getDataInMeasuredUnitDouble(unitFactor, point[0]);
                    double yVal = MathUtils.getDataInMeasuredUnitDouble(unitFactor, point[1]);
                    double zVal = MathUtils.getDataInMeasuredUnitDouble(unitFactor, point[2]);
                    item1.append("\nPoint(x:" + MathUtils.roundOffValue(xVal) + "  y:" + MathUtils.roundOffValue(yVal) + "  z:" + MathUtils.roundOffValue(zVal) + ")" + fileUnit);
                }
            } else {
                boolean parallelFlag = false;
                // An angle is shown only for exactly two entries that both carry DIRECTION; it
                // compares the last selection with the one before it. Only an exact 0 or 180
                // counts as parallel.
                if ((combination & Entity.EntityAttributes.DIRECTION.getValue()) == Entity.EntityAttributes.DIRECTION.getValue()
                        && actRenderer.modelRenderer.cont.selectedEntities.size() == 2) {
                    Entity edge2 = actRenderer.modelRenderer.cont.selectedEntities.get(number - 2);
                    float[] dir2 = entity_.getDirection();
                    float[] dir1 = edge2.getDirection();
                    double angle = MathUtils.Angle(dir2, dir1);
                    if ((angle == 0) || (angle == 180)) {
                        item1.append("\nEdges are parallel");
                        parallelFlag = true;
                    } else {
                        item1.append("\nAngle: " + MathUtils.roundOffValue((float)angle) + "°");
                    }
                }
                // For two entries that share LOCATION: parallel edges get a perpendicular
                // distance, and the other branch gets the straight distance between the two
                // locations.
                if ((combination & Entity.EntityAttributes.LOCATION.getValue()) == Entity.EntityAttributes.LOCATION.getValue()
                        && actRenderer.modelRenderer.cont.selectedEntities.size() == 2) {
                    Entity edge2 = actRenderer.modelRenderer.cont.selectedEntities.get(number - 2);
                    if ((combination & Entity.EntityAttributes.DIRECTION.getValue()) == Entity.EntityAttributes.DIRECTION.getValue()
                            && parallelFlag) {
                        // distance between parallel edges: project the second location onto the first edge
                        float com1[] = entity_.getLocation();
                        float com2[] = edge2.getLocation();
                        float[] dir1 = new float[3];
                        dir1 = entity_.getDirection();
                        float[] dir2 = edge2.getDirection();
                        float com1_com2[] = new float[3];
                        VectorUtils vectorUtils = new VectorUtils();
                        com1_com2 = vectorUtils.subtract(com2, com1);
                        // Example with a unit direction: com1 (0,0,0), dir1 (1,0,0) and com2
                        // (3,4,0) give a dot of 3 and a foot point of (3,0,0). That yields a
                        // distance of 4 and deltas x 0, y 4, z 0.
                        float dotOnDir1 = vectorUtils.dot(dir1, com1_com2);
                        float[] onDir1 = vectorUtils.scale(dir1, dotOnDir1);
                        float[] point = vectorUtils.add(com1, onDir1);
                        double distance = MathUtils.Distance(point, com2);
                        double distance_ = MathUtils.getDataInMeasuredUnitDouble(unitFactor, distance);
                        double x = Math.abs(point[0] - com2[0]);
                        double y = Math.abs(point[1] - com2[1]);
                        float z = Math.abs(point[2] - com2[2]);
                        double xval = MathUtils.getDataInMeasuredUnitDouble(unitFactor,x);
                        double yval = MathUtils.getDataInMeasuredUnitDouble(unitFactor,y);
                        double zval = MathUtils.getDataInMeasuredUnitDouble(unitFactor,z);
                        item1.append("\nDistance: ~" + MathUtils.roundOffValue(distance_).concat(fileUnit));
                        item1.append("\n" + ViewerClientHolder.getClient().getActivity().getString(R.string.deltasign) + "x:" + MathUtils.roundOffValue(xval) + ", " + ViewerClientHolder.getClient().getActivity().getString(R.string.deltasign) + "y:" + MathUtils.roundOffValue(yval) + ", " + ViewerClientHolder.getClient().getActivity().getString(R.string.deltasign) + "z:" + MathUtils.roundOffValue(zval).concat(fileUnit));
                    } else if ((combination & Entity.EntityAttributes.DIRECTION.getValue()) == Entity.EntityAttributes.NONE.getValue()
                            && actRenderer.modelRenderer.cont.selectedEntities.size() > 1) {
                        float com1[] = new float[3];
                        float com2[] = new float[3];
                        com1 = entity_.getLocation();
                        com2 = edge2.getLocation();
                        double distance = MathUtils.Distance(com1, com2);
                        double x = Math.abs(com1[0] - com2[0]);
                        double y = Math.abs(com1[1] - com2[1]);
                        double z = Math.abs(com1[2] - com2[2]);
                        double xval = MathUtils.getDataInMeasuredUnitDouble(unitFactor,x);
                        double yval =  MathUtils.getDataInMeasuredUnitDouble(unitFactor,y);
                        double zval =  MathUtils.getDataInMeasuredUnitDouble(unitFactor,z);
                        // Locations that coincide, with a distance of 0, add no distance lines.
                        if (distance > 0) {
                            double distance_ = MathUtils.getDataInMeasuredUnitDouble(unitFactor,distance);
                            item1.append("\nDistance: ~" + MathUtils.roundOffValue(distance_).concat(fileUnit));
                            item1.append("\n" + ViewerClientHolder.getClient().getActivity().getString(R.string.deltasign) + "x:" + MathUtils.roundOffValue(xval) + ", " + ViewerClientHolder.getClient().getActivity().getString(R.string.deltasign) + "y:" + MathUtils.roundOffValue(yval) + ", " + ViewerClientHolder.getClient().getActivity().getString(R.string.deltasign) + "z:" + MathUtils.roundOffValue(zval).concat(fileUnit));
                        }
                    }

                }
                // When every selection has LENGTH, all their lengths are summed: 2.5 and 1.5 give
                // a total of 4.0 with a count of 2. The count always equals the number of
                // selections.
                if ((combination & Entity.EntityAttributes.LENGTH.getValue()) == Entity.EntityAttributes.LENGTH.getValue()) {
                    double length = 0;
                    int countEdge = 0;
                    for (int i = 0; i < number; i++) {
                        Entity edges = actRenderer.modelRenderer.cont.selectedEntities.get(i);
                        length = length + edges.getLength();
                        countEdge++;
                    }
                    double length_edge = MathUtils.getDataInMeasuredUnitDouble(unitFactor,length);
                    item1.append("\nNo of selected entity: " + countEdge);
                    item1.append("\nTotal Length: ~" + MathUtils.roundOffValue(length_edge).concat(fileUnit));
                }
            }
        }
    }
    /**
     * Finds the measurement views and caches the unit data. unitData entry 0 is the unit label
     * appended to values, and entry 2 must be a Double, the factor passed to every unit
     * conversion.
     */
    public void showMeasurementUI()
    {
        Activity activity = ViewerClientHolder.getClient().getActivity();
        measurementUILayout = (LinearLayout )activity.findViewById(R.id.measurement_ui_layout);
        measurementUILayout.setVisibility(View.VISIBLE);
        item1 = (TextView)activity.findViewById(R.id.item1);
        item1.setVisibility(View.VISIBLE);
        fileUnit = (String) actRenderer.modelRenderer.cont.unitData.get(0);
        unitFactor = (Double) actRenderer.modelRenderer.cont.unitData.get(2);
    }
    /**
     * A null layout means showMeasurementUI has never run, so there are no views to hide.
     */
    public void resetMeasurementUI()
    {
        if(measurementUILayout != null) {
            measurementUILayout.setVisibility(View.GONE);
            item1.setText("");
            item1.setVisibility(View.GONE);
        }
    }
    public void resetMeasurementText()
    {
        if(measurementUILayout != null) {
            item1.setText("");
        }
    }

    /**
     * Sets the node directly without a pick pass; render() and updateDimensionViews() use it as
     * though it had been picked.
     */
    public void setNodeId(int nodeId_) {
        nodeId = nodeId_;
    }
}
