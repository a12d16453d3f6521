/*
 * Holds the view state of an orthographic 3D viewer and turns it into projection and model-view
 * transforms. The state is a bounding box's center and radius, a model rotation, an in-screen roll
 * (planeRotation), pan offsets tx/ty, a zoom factor and zoom-about offsets zx/zy. Gesture methods
 * change those fields and then rebuild the cached projectionMatrix and modelViewMatrix through
 * updateProjection and updateModelView. render applies the same state directly to a GL10 context.
 * A standard view is reached by calling resetCameraOrientation, which sets up 50 per-step deltas,
 * and then calling performNextAnimationStep until it returns false. The isCatia and isProeSw
 * flags, set by setFileType, choose the angle set used for every standard view.
 */
package com.melrilix.data;

import android.opengl.GLU;

import com.melrilix.math.BoxUtils;
import com.melrilix.math.MatrixUtils;
import com.melrilix.math.QuatUtils;
import com.melrilix.math.VectorUtils;
import com.melrilix.opengl.CameraRenderer;
import com.melrilix.opengl.CustomGLSurfaceView;
import com.melrilix.utils.EventTracker;

import javax.microedition.khronos.opengles.GL10;

public class Camera {

    /**
     * Replaced in updateBBox by the center of the given box; render and updateModelView both look
     * at this point.
     */
    public float[] boxCenter = new float[3];
    /**
     * Written only in updateBBox: eye sits boxRadius along +z from boxCenter and up is +y. Until
     * then both keep the Java default of zeros.
     */
    public float[] eye = new float[3];
    public float[] up = new float[3];
    /**
     * 4x4 model orientation, handed to glMultMatrixf in render, so it is in OpenGL column-major
     * order.
     */
    private float[] rotation = new float[16];
    /**
     * In-screen roll built up by rotate2D; rotate uses its transpose to map screen axes into the
     * rolled frame.
     */
    private float[] planeRotation = new float[16];
    CAMERA_ORIENTATION cameraOrientaion = CAMERA_ORIENTATION.DEFAULT;
    /**
     * rotationDelta is multiplied into rotation once per animation step; rotationFinal is assigned
     * exactly on the last step, so rounding from 50 multiplications does not remain.
     */
    private float[] rotationDelta = new float[16];
    private float[] rotationFinal = new float[16];
    private float[] projectionMatrix = new float[16];
    private float[] modelViewMatrix = new float[16];

    /**
     * Near and far planes sit at ±2.5 × boxRadius; for example, radius 4 gives a depth range of
     * -10 to 10.
     */
    private final float ZPLANE_FACTOR = 2.5f;
    private float boxRadius;

    private float left, right, top, bottom;
    /**
     * Remaining animation steps; zero or less means no animation is running.
     */
    private int stepsToPerform;
    private float txDelta, tyDelta, zoomDelta, zxDelta, zyDelta;
    /**
     * zoom multiplies the ortho extents, so values above 1 show more of the scene. zx and zy are
     * the shifts that keep the pinch point fixed.
     */
    private float zoom, zy, zx, ty, tx;

    /**
     * Each flag makes the matching tracking event fire once per Camera instance.
     */
    private Boolean isZoomEventTriggered, isRotateEventTriggered, isPanEventTriggered;

    public CameraRenderer renderer = new CameraRenderer();

    /**
     * Width and height start at 1, so the aspect ratio and the minimum-dimension divisors are
     * defined before updateWidthAndHeight is first called.
     */
    public int height = 1;
    public int width = 1;

    public AnimationThread animationThread;
    /**
     * Volatile, so clearing it from another thread is seen by the loops in animateStdViews.
     */
    private volatile boolean runAnimationLoop;

    private Boolean isCatia = false, isProeSw= false;

    public Camera() {

        isZoomEventTriggered = false;
        isRotateEventTriggered = false;
        isPanEventTriggered = false;

        zoom = 1.0f;
        zy = 0;
        zx = 0;
        ty = 0;
        tx = 0;

        new VectorUtils().initMatrix(rotation);
        new VectorUtils().initMatrix(planeRotation);
        // isCatia and isProeSw are still false here, so the default-convention isometric angles
        // apply.
        createIsometricRotation();
        new VectorUtils().init(boxCenter);
        boxRadius = 1;


        new VectorUtils().initMatrix(projectionMatrix);
        new VectorUtils().initMatrix(modelViewMatrix);
        // With boxRadius 1, a 1x1 window and zoom 1, the first projection spans -1 to 1 in x and y
        // and -2.5 to 2.5 in depth.
        updateProjection();
        runAnimationLoop = false;
        renderer.initWithCamera(this);

    }

    public float[] getBoxCenter() {
        return boxCenter;
    }

    public float getBoxRadius() {
        return boxRadius;
    }

    /**
     * Returns the live array, so writes by the caller change the camera directly.
     */
    public float[] getRotationMatrix() {
        return rotation;
    }

    /**
     * Stores the reference without copying it; modelViewMatrix keeps its old value until
     * updateModelView runs.
     */
    public void setRotationMatrix(float[] rotationMatrix) {
        rotation = rotationMatrix;
    }


    public float getZoomFactor() {
        return zoom;
    }

    public float[] getProjectionMatrix() {
        return projectionMatrix;
    }

    public float[] getMVMatrix() {
        return modelViewMatrix;
    }

    /**
     * Only the projection depends on the window size, so the model view is left alone.
     */
    public void updateWidthAndHeight(int width, int height) {
        this.width = width;
        this.height = height;
        updateProjection();
    }

    public void updateBBox(float bbox[]) {

            boxCenter = new BoxUtils().center(bbox);
            boxRadius = new BoxUtils().radius(bbox);

            new VectorUtils().init(eye);
            eye[0] = boxCenter[0];
            eye[1] = boxCenter[1];
            eye[2] = boxCenter[2];
            // Places eye boxRadius in front of the center along +z, matching the fixed look-at
            // that render uses.
            eye[2] += boxRadius;
            new VectorUtils().init(up);
            up[1] = 1;

            // The radius feeds both the projection depth range and the model view's radius shift,
            // so both caches are rebuilt.
            updateProjection();
            updateModelView();
    }
    private void createIsometricRotation() {
        rotation = getStandardOrientation(CAMERA_ORIENTATION.ISOMETRIC);
    }

   public void createOrthoProjection(){

            // Writes back to the field, so a degenerate box keeps radius 1 for depth, panning and
            // zoom scaling.
            if(boxRadius < .000001f)
                boxRadius = 1.0f;

            left = -boxRadius;
            right = boxRadius;
            bottom = -boxRadius;
            top = boxRadius;

            // The shorter window side always spans exactly 2·boxRadius. For a 1080x1920 window the
            // aspect is 0.5625, so top and bottom become about ±1.78r; a 1920x1080 window widens
            // left and right instead.
            float aspect = (((float) width) / ((float) height));
            if (aspect  < 1.0) { // window taller than wide
                bottom /= aspect;
                top /= aspect;
            } else {
                left *= aspect;
                right *= aspect;
            }
        }

    public void updateProjection()
    {
        createOrthoProjection();
        // Zoom scales the four side bounds but not the depth planes. zoom 2 shows twice the width
        // and height.
        projectionMatrix = new MatrixUtils().ortho(left * zoom, right * zoom,bottom * zoom,top * zoom,-ZPLANE_FACTOR * boxRadius,ZPLANE_FACTOR * boxRadius);
    }


    /**
     * glOrthof and glMultMatrixf multiply onto the current matrices, so the caller must reset
     * both, for example with glLoadIdentity, before each call or the transforms pile up.
     */
    public void render(GL10 gl) {

        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glOrthof(left * zoom, right * zoom,
                bottom * zoom, top * zoom,
                (-ZPLANE_FACTOR * boxRadius),
                (ZPLANE_FACTOR * boxRadius));

        gl.glMatrixMode(GL10.GL_MODELVIEW);

        gl.glMultMatrixf(planeRotation, 0);
        // For a pure rotation the transpose is its inverse. Translating by R^T·p after multiplying
        // R gives the same net translation p in screen axes, so pan and zoom offsets still move
        // along the screen after a roll.
        float[] t = new MatrixUtils().transpose(planeRotation);
        float[] panVec = {tx, ty, 0};
        panVec = new MatrixUtils().transformVector(panVec, t);
        float[] zoomVec = {zx, zy, 0};
        zoomVec = new MatrixUtils().transformVector(zoomVec, t);

        gl.glTranslatef(panVec[0], panVec[1], panVec[2]);
        gl.glTranslatef(zoomVec[0], zoomVec[1], zoomVec[2]);

        gl.glMultMatrixf(rotation, 0);

        // gluLookAt from center+(0,0,r) toward the center with up +y is only a translation by
        // -(center+(0,0,r)). The glTranslatef(0,0,r) after it cancels the z part, so together they
        // move boxCenter to the origin and rotation turns the model about its own center.
        GLU.gluLookAt(gl,  boxCenter[0], boxCenter[1], boxCenter[2] + boxRadius,
                boxCenter[0], boxCenter[1], boxCenter[2], 0,
                1, 0);


        gl.glTranslatef(0, 0, boxRadius);
    }

    public void translate(float deltaX, float  deltaY)
    {
        // A drag across the shorter side moves 2·boxRadius·zoom world units, which is the visible
        // extent of that side. For example, with a 1080-pixel side, r = 5 and zoom 1, a 108-pixel
        // drag adds 1 to tx.
        int minWindowDim = width > height ? height : width;
        tx += (deltaX * 2 * boxRadius * zoom / minWindowDim);
        // Subtracted because screen y grows downward while world y grows upward.
        ty -= (deltaY * 2 * boxRadius * zoom / minWindowDim);
        updateModelView();
        if (!isPanEventTriggered){
            EventTracker.SendCustomAction("View_Pan");
            isPanEventTriggered = true;
        }
    }

    public float getMinDim() {
        return width > height ? height : width;
    }
    /**
     * Sets the pan outright instead of adding to it. The current zoom is used before being reset
     * to 1, and neither cache is rebuilt here.
     */
    public void translateWithXfDelta (float deltaX, float deltaY){

        float minWindowDim = getMinDim();
        tx = (deltaX * 2 * boxRadius * zoom / minWindowDim);
        ty = -(deltaY * 2 * boxRadius * zoom / minWindowDim);
        zoom = 1;
        zy = 0;
        zx = 0;
    }

    public void rotate(float deltaX, float deltaY)
    {
        // Maps the screen's x axis into the rolled frame, so a vertical drag tilts about the
        // on-screen horizontal even after rotate2D.
        float[] xAxisShadow = new MatrixUtils().transpose(planeRotation);
        float[] x = {1, 0, 0};
        x = new MatrixUtils().transformVector(x, xAxisShadow);
        // 0.3 degrees per pixel: a 100-pixel drag turns 30 degrees, about 0.524 radians.
        float[] q1 = new QuatUtils().quatFromAxisAngle(x, (float) (deltaY * 0.3f * Math.PI / 180.0));
        float mX[] = new QuatUtils().quatToMatrix(q1);

        float[] yAxisShadow = new MatrixUtils().transpose(planeRotation);
        float[] y = {0, 1, 0};
        y = new MatrixUtils().transformVector(y, yAxisShadow);
        float[] q2 = new QuatUtils().quatFromAxisAngle(y, (float) (deltaX * 0.3f * Math.PI / 180.f));
        float mY[] = new QuatUtils().quatToMatrix(q2);

        float[] m = new MatrixUtils().multiply(mX, mY);
        // Premultiplying applies the drag in screen space rather than about the model's own
        // current axes.
        rotation = new MatrixUtils().multiply(m, rotation);

        updateProjection ();
        updateModelView();
        if (!isRotateEventTriggered){
            EventTracker.SendCustomAction("View_Rotate");
            isRotateEventTriggered = true;
        }
    }
    public void TranslateWithDelta(float deltaX, float deltaY) {
        getMinDim();
    }

    /**
     * delta is used directly as the angle, with no pixel scaling. Premultiplying lets repeated
     * rolls accumulate about the view axis.
     */
    public void rotate2D(float delta) {
        float[] axis = {0, 0, -1};
        float[] q = new QuatUtils().quatFromAxisAngle(axis, delta);
        float rollMatrix[] = new QuatUtils().quatToMatrix(q);
        planeRotation = new MatrixUtils().multiply(rollMatrix, planeRotation);
        updateProjection ();
        updateModelView();
    }


    public void zoomAbout(float x, float y, float deltaZoom)
    {
        float previousZoom = zoom;

        // deltaZoom above 1 lowers zoom and magnifies; for example, zoom 1 with deltaZoom 2 gives
        // 0.5. A deltaZoom of 0 makes Infinity, which is clamped to 10, and negative results are
        // clamped to 0.1.
        zoom = zoom/deltaZoom;
        if(zoom > 10.0f)
            zoom = 10.0f;
        else if(zoom < 0.1f)
            zoom = 0.1f;

        int minWindowDim = width > height ? height : width;

        // shift so that the point under (x, y) stays in place while zooming
        zx += -(x - (width / 2.0)) * 2 * boxRadius * (previousZoom - zoom) / minWindowDim;
        // Uses the clamped change, so at a limit previousZoom - zoom is 0 and nothing shifts.
        // Example with a 1000x800 window, r = 1, a pinch at (750,400) and zoom going from 1 to
        // 0.5: zx += -250·2·0.5/800 = -0.3125 and zy is unchanged.
        zy += ((y - (height / 2.0)) * 2) * boxRadius * (previousZoom - zoom) / minWindowDim;

        updateProjection ();
        updateModelView();
        if (!isZoomEventTriggered){
            EventTracker.SendCustomAction("View_Zoom");
            isZoomEventTriggered = true;
        }
    }

    public void resetOrientationWithAnimation(float rotation[])
    {
        // Elements 12 and 13, the translation column of a column-major 4x4, become the pan, and
        // zoom is reset to 1.
        this.translateWithXfDelta(rotation[12], rotation[13]);

        rotation[12] = 0;
        rotation[13] = 0;
        rotation[14] = 0;

        // Adopts the caller's array after zeroing its translation, so the caller's matrix is
        // changed and shared; neither cache is rebuilt.
        this.rotation = rotation;
    }

    /**
     * Jumps straight to the isometric view for the current file-type flags and clears any roll,
     * without animating.
     */
    public void resetOrientation() {
        zoom = 1.0f;
        zy = 0;
        zx = 0;
        ty = 0;
        tx = 0;
        new VectorUtils().initMatrix(planeRotation);
        createIsometricRotation();
        updateProjection ();
        updateModelView();
    }

    /**
     * Options 1 to 7 map to the seven views. Any other value sends no event and changes nothing,
     * since animate stays false.
     */
    public void setCameraOrientation(int pressedOption, CustomGLSurfaceView glView) {
        boolean animate = false;
        if (pressedOption == 1) {
            EventTracker.SendCustomAction("View_SV_Front");
            animate = resetCameraOrientation(CAMERA_ORIENTATION.FRONT);
        } else if (pressedOption == 2) {
            EventTracker.SendCustomAction("View_SV_Back");
            animate =resetCameraOrientation(CAMERA_ORIENTATION.BACK);
        } else if (pressedOption == 3) {
            EventTracker.SendCustomAction("View_SV_Top");
            animate =resetCameraOrientation(CAMERA_ORIENTATION.TOP);
        } else if (pressedOption == 4) {
            EventTracker.SendCustomAction("View_SV_Bottom");
            animate =resetCameraOrientation(CAMERA_ORIENTATION.BOTTOM);
        } else if (pressedOption == 5) {
            EventTracker.SendCustomAction("View_SV_Right");
            animate =resetCameraOrientation(CAMERA_ORIENTATION.RIGHT);
        } else if (pressedOption == 6) {
            EventTracker.SendCustomAction("View_SV_Left");
            animate =resetCameraOrientation(CAMERA_ORIENTATION.LEFT);
        } else if (pressedOption == 7) {
            EventTracker.SendCustomAction("View_SV_Isometric");
            animate =resetCameraOrientation(CAMERA_ORIENTATION.ISOMETRIC);
        }
        if(true ==  animate)
            this.animate(glView);
    }

    // Angles depend on the source CAD system's axis convention
    private float[] getStandardOrientation(CAMERA_ORIENTATION orientation) {
        // isProeSw is tested before isCatia in every branch, so when both are set the ProE/SW
        // angles win. DEFAULT falls through to the identity matrix.
        float pitchAngle, yawAngle, rollAngle;

        if (orientation == CAMERA_ORIENTATION.FRONT) {
            if (isProeSw) {
                pitchAngle = 0;
                yawAngle = 0;
                rollAngle = 0;
            } else if (isCatia) {
                pitchAngle = (float) (Math.PI / 2.0f);
                yawAngle = 0;
                rollAngle = -(float) (Math.PI / 2.0f);
            } else {
                pitchAngle = (float) (Math.PI / 2.0f);
                yawAngle = 0;
                rollAngle = -(float) (2 * Math.PI);
            }
        } else if (orientation == CAMERA_ORIENTATION.BACK) {
            if (isProeSw) {
                pitchAngle = -(float) Math.PI;
                yawAngle = 0;
                rollAngle = -(float) Math.PI;
            } else if (isCatia) {
                pitchAngle = (float) (Math.PI / 2.0f);
                yawAngle = 0;
                rollAngle = (float) (Math.PI / 2.0f);
            } else {
                pitchAngle = (float) (Math.PI / 2.0f);
                yawAngle = 0;
                rollAngle = (float) Math.PI;
            }
        } else if (orientation == CAMERA_ORIENTATION.TOP) {
            if (isProeSw) {
                pitchAngle = -(float) (Math.PI / 2.0f);
                yawAngle = 0;
                rollAngle = 0;
            } else if (isCatia) {
                pitchAngle = 0;
                yawAngle = 0;
                rollAngle = -(float) (Math.PI / 2.0f);
            } else {
                pitchAngle = 0;
                yawAngle = 0;
                rollAngle = 0;
            }
        } else if (orientation == CAMERA_ORIENTATION.BOTTOM) {
            if (isProeSw) {
                pitchAngle = (float) (Math.PI / 2.0f);
                yawAngle = -(float) (Math.PI);
                rollAngle = -(float) (2 * Math.PI);
            } else if (isCatia) {
                pitchAngle = (float) Math.PI;
                yawAngle = -(float) Math.PI;
                rollAngle = (float) (Math.PI / 2);
            } else {
                pitchAngle = -(float) (Math.PI);
                yawAngle = 0;
                rollAngle = -(float) (2 * Math.PI);
            }
        } else if (orientation == CAMERA_ORIENTATION.RIGHT) {
            if (isProeSw) {
                pitchAngle = 0;
                yawAngle = -(float) (Math.PI / 2.0f);
                rollAngle = 0;
            } else if (isCatia) {
                pitchAngle = (float) (Math.PI / 2.0f);
                yawAngle = 0;
                rollAngle = -(float) Math.PI;
            } else {
                pitchAngle = (float) (Math.PI / 2.0f);
                yawAngle = 0;
                rollAngle = -(float) (Math.PI / 2.0f);
            }
        } else if (orientation == CAMERA_ORIENTATION.LEFT) {
            if (isProeSw) {
                pitchAngle = -(float) Math.PI;
                yawAngle = -(float) (Math.PI / 2.0f);
                rollAngle = -(float) Math.PI;
            } else if (isCatia) {
                pitchAngle = (float) (Math.PI / 2.0f);
                yawAngle = 0;
                rollAngle = -(float) (2 * Math.PI);
            } else {
                pitchAngle = (float) (Math.PI / 2.0f);
                yawAngle = 0;
                rollAngle = (float) (Math.PI / 2.0f);
            }
        } else if (orientation == CAMERA_ORIENTATION.ISOMETRIC) {
            if (isProeSw) {
                pitchAngle = -0.62831855f;
                yawAngle = (float) (Math.PI / 4.0f);
                rollAngle = 0.00f;
            } else {
                pitchAngle = (float) (Math.PI / 3.0f);
                yawAngle = 0;
                if(isCatia)
                    rollAngle = (float) (-Math.PI / 4.0f);
                else
                    rollAngle = (float) (Math.PI / 4.0f);
            }
        } else {
            float result[] = new float[16];
            new VectorUtils().initMatrix(result);
            return result;
        }

            // Pitch turns about -x and roll about +z. With isProeSw a yaw about +y is added,
            // giving roll·(pitch·yaw); otherwise the result is pitch·roll. A roll of ±2π gives the
            // same matrix as 0, so the default TOP view with all angles zero is the identity.
            float[] pitchAxis = {-1, 0, 0};
            float[] q = new QuatUtils().quatFromAxisAngle(pitchAxis, pitchAngle );
            float pitchMatrix[] = new QuatUtils().quatToMatrix(q);
            float[] rollAxis = {0, 0, 1};
            float[] q1 =  new QuatUtils().quatFromAxisAngle(rollAxis, rollAngle );
            float rollMatrix[] = new QuatUtils().quatToMatrix(q1);
            float[] m;
            if (isProeSw) {
                float[] yawAxis = {0, 1, 0};
                float[] q2 =  new QuatUtils().quatFromAxisAngle(yawAxis, yawAngle );
                float yawMatrix[] = new QuatUtils().quatToMatrix(q2);
                float t[] = new MatrixUtils().multiply(pitchMatrix, yawMatrix);
                m = new MatrixUtils().multiply(rollMatrix, t);
            } else {
                m = new MatrixUtils().multiply(pitchMatrix, rollMatrix);
            }

            return m;
    }


        /**
         * Property 3 must parse as an integer or Integer.valueOf throws; without it the type is -1.
         * The value 0 sets isCatia, and 1 or 2 sets isProeSw. Flags are only set here, and
         * resetFileType clears them.
         */
        public void setFileType(Container currentContainer) {

            // Each flag is only ever set, so two calls with types 0 and then 1 leave both true.
            // The current rotation is unchanged until a standard view or resetOrientation is
            // applied.
            int fileType = currentContainer.properties.size() <= 3 ? -1 : Integer.valueOf(currentContainer.properties.get(3).second);

            if (fileType == 0) {
                isCatia = true;
            }

            if (fileType == 1 || fileType == 2)
                isProeSw = true;
        }

    /**
     * Builds the same product as render: pan·zoomShift·planeRotation·rotation·lookAt·radiusShift.
     * Here the pan and zoom translations sit left of planeRotation, so they are already in screen
     * axes. eye and up come from the fields and match render's fixed look-at after updateBBox.
     */
    public void updateModelView() {

        float[] pan = {tx, ty, 0};
         float[] translatePan = new MatrixUtils().translation(pan);

        float[] zoomTranslate = {zx, zy, 0};
        float[] dynamicZoom = new MatrixUtils().translation(zoomTranslate);
        float[] result = new MatrixUtils().multiply(translatePan, dynamicZoom);
        result = new MatrixUtils().multiply(result, planeRotation);

        float[] lookAtMatrix = new MatrixUtils().lookAt(eye, boxCenter, up);
        float[] radiusTranslate = new float[16];
        new VectorUtils().initMatrix(radiusTranslate);
        float[] radiusOffset = {0, 0, boxRadius};
        radiusTranslate = new MatrixUtils().translateByVector(radiusTranslate, radiusOffset);
        float[] m1 = new MatrixUtils().multiply(result, rotation);
        m1 = new MatrixUtils().multiply(m1, lookAtMatrix);
        m1 = new MatrixUtils().multiply(m1, radiusTranslate);
        modelViewMatrix = m1;
    }


    public boolean performNextAnimationStep() {
        if(stepsToPerform <= 0)
            return false;
        tx += txDelta;
        ty += tyDelta;
        zoom += zoomDelta;
        zx += zxDelta;
        zy += zyDelta;
        // Postmultiplied, matching resetCameraOrientation, where inverse(rotation)·rotationFinal
        // is placed on the right.
        rotation = new MatrixUtils().multiply(rotation, rotationDelta);
        stepsToPerform--;
        // The last step snaps every value to its target, removing any rounding left by repeated
        // additions; for example, 50 steps of 0.01 from zoom 0.5 end at exactly 1.
        if (stepsToPerform == 0) {
            tx = 0;
            ty = 0;
            zoom  = 1;
            zx = 0;
            zy = 0;
            rotation = rotationFinal;
        }
        updateModelView();
        return true;
    }

    /**
     * The next performNextAnimationStep returns false without snapping, so the view stays where
     * the animation stopped.
     */
    public void stopAnimation() {
        stepsToPerform = 0;
    }

    public void stopContinuosAnimation() {
        try {
            if (animationThread != null)
                animationThread.stop();
        } catch (Exception e) {

        }
        // Clearing the flag ends animateStdViews at its next check.
        runAnimationLoop = false;
    }

    /**
     * Only sets the flag; animateStdViews must then be called, and it keeps looping until the flag
     * is cleared.
     */
    public void startContinuosAnimation() {
        runAnimationLoop = true;
    }

    public boolean resetCameraOrientation(CAMERA_ORIENTATION orientation)
    {        stopAnimation();
        // Fifty steps with the 10 ms sleep in the animation loops take at least half a second.
        // Each delta is one fiftieth of the distance to the reset value; for example, tx = 2 gives
        // txDelta = -0.04.
        stepsToPerform = 50;
        zoomDelta = (float)((1.0 - zoom)/50);
        zxDelta = -zx/50;
        zyDelta = -zy/50;
        txDelta = -tx/50;
        tyDelta = -ty/50;
        cameraOrientaion  = orientation;
        switch (cameraOrientaion)
        {
            case ISOMETRIC:
                rotationFinal = getStandardOrientation(CAMERA_ORIENTATION.ISOMETRIC);
                break;
            default:
                rotationFinal = getStandardOrientation(orientation);
        }

        // m is chosen so that rotation·m equals rotationFinal; the per-step delta is derived from
        // m with the fraction 1/50.
        float[] m = new MatrixUtils().inverse(rotation);
        m = new MatrixUtils().multiply(m, rotationFinal);
        float[] q = new QuatUtils().quatFromMatrix(m);
        rotationDelta =new QuatUtils().interpolate(q, 1.0f/stepsToPerform);
        // setCameraOrientation relies on this always being true to start the animation.
        return true;
    }


    /**
     * Stores the reference; the next updateProjection or updateModelView replaces it.
     */
    public void set_projectionMatrix(float[] projectionMatrix) {
        this.projectionMatrix = projectionMatrix;
    }

    public void set_modelViewMatrix(float[] modelViewMatrix) {
        this.modelViewMatrix = modelViewMatrix;
    }

    public void animate(final CustomGLSurfaceView glView) {
      Runnable runnable = new Thread (
                new Runnable() {
                    @Override
                    public void run() {
                        while (performNextAnimationStep()) {
                            glView.requestRender();
                            try {
                                Thread.sleep(10);
                            } catch (InterruptedException ex) { }
                        }
                    }
                }
        );
        runnable.run();
    }

    /**
     * Returns at once unless startContinuosAnimation set the flag first. It cycles through seven
     * views, runs each 50-step animation via a direct run() call on this same thread, then pauses
     * 400 ms.
     */
    public void animateStdViews(CustomGLSurfaceView glView){
        CAMERA_ORIENTATION[] viewsList = {CAMERA_ORIENTATION.ISOMETRIC,
                CAMERA_ORIENTATION.TOP,
                CAMERA_ORIENTATION.BOTTOM,
                CAMERA_ORIENTATION.RIGHT,
                CAMERA_ORIENTATION.BACK,
                CAMERA_ORIENTATION.LEFT,
                CAMERA_ORIENTATION.FRONT};
        animationThread = new AnimationThread(glView);
        while(runAnimationLoop) {
            // The flag is checked here as well, so clearing it stops the cycle after the current
            // view.
            for (int i = 0; i < viewsList.length && runAnimationLoop; i++) {
                resetCameraOrientation(viewsList[i]);
                animationThread.run();

                try {
                    Thread.sleep(400);
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * Steps the animation, requests a render and sleeps 10 ms per step, stopping once
     * performNextAnimationStep reports no steps left.
     */
    public class AnimationThread extends  Thread implements Runnable  {

        private CustomGLSurfaceView glView;

        public AnimationThread(CustomGLSurfaceView glView) {
            this.glView = glView;
        }

        @Override
        public void run() {

            while (performNextAnimationStep()) {
                glView.requestRender();
                try {
                    Thread.sleep(10);
                } catch (InterruptedException ex) { }
            }
        }
    }

    public float[] getEye() { return  eye;
    }

    public float[] getUp() {
        return up;
    }

    public float getZoom() {
        return  zoom;
    }

    /**
     * Bypasses the 0.1 to 10 clamp in zoomAbout and rebuilds neither cache.
     */
    public void setZoom(float zoom) {
    this.zoom = zoom;
}

    /**
     * The current rotation keeps its angles until the next standard view or resetOrientation.
     */
    public void resetFileType(){
        isProeSw = isCatia = false;
    }
}
