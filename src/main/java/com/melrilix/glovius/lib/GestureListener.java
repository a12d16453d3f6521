/*
 * Turns one-finger gestures into viewer actions by writing into the shared OGLRenderer's fields
 * and calling its sub-renderers. onDown sets the start point that onScroll measures from. A drag
 * either moves a picked clip plane or rotates the camera, then requests a redraw. Single taps and
 * long presses record the tap point for picking. A double tap resets highlights, coloring,
 * transforms, measurement data and the view.
 */
package com.melrilix.glovius.lib;

import android.graphics.Point;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.melrilix.data.Camera;
import com.melrilix.opengl.ClipPlane;
import com.melrilix.opengl.OGLRenderer;
import com.melrilix.utils.ViewerClientHolder;

public class GestureListener implements GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {
    private OGLRenderer renderer;
    private final Camera camera;
    public boolean scrolling=false;
    public boolean doubleTap=false;
    public boolean singleTapped=false;

    /**
     * Last finger position used by onScroll; onDown seeds it, and every one-pointer scroll event
     * advances it.
     */
    private float lastTranslation[] = new float[2];

    public GestureListener(OGLRenderer renderer) {
        this.renderer = renderer;
        this.camera = renderer.actRenderer.camera;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        Point ptCurrent = new Point((int) e.getX(), (int) e.getY());
        renderer.selectedPt = ptCurrent;
        lastTranslation[0] = e.getX();
        lastTranslation[1] = e.getY();
        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {

        if ( renderer.mActionmode!=null )
        {   renderer.mActionmode.finish();
            renderer.actRenderer.modelRenderer.clearHighlights();
         }

        Point ptCurrent = new Point((int) e.getX(), (int) e.getY());
        renderer.SingleTap = true;
        renderer.selectedPt = ptCurrent;
        renderer.pickRenderer.resetDimensionViews();
        renderer.pickRenderer.CGPointSelected = false;
        singleTapped=true;




        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

        // Only one-finger drags are handled; with more pointers the event falls through and false
        // is returned.
        if (e2.getPointerCount() == 1) {
            scrolling=true;
            float translation[] = {e2.getX() - lastTranslation[0], e2.getY() - lastTranslation[1]};

            // Moves of one pixel or less on both axes are ignored, yet the baseline still
            // advances. So a drag from x=100 to 100.8 and then to 101.6 never acts, while a move
            // from 100 to 103 gives a delta of 3 and does.
            if (Math.abs(translation[0]) > 1 || Math.abs(translation[1]) > 1) {

                // The clip plane moves only when it is picked and a clip plane type is set;
                // otherwise the drag rotates the camera by the negated scroll distances.
                if ((renderer.pickRenderer.isPlanePicked == true) && renderer.actRenderer.clipPlane.getType() != ClipPlane.Type.None) {
                    renderer.actRenderer.clipPlane.translatewithXDeltaYDelta(translation[0], translation[1]);
                } else {
                    camera.rotate(-distanceX, -distanceY);
                }
                lastTranslation[0] = e2.getX();
                lastTranslation[1] = e2.getY();
                renderer.actRenderer.modelRenderer.getView().requestRender();
                return true;
            }

            lastTranslation[0] = e2.getX();
            lastTranslation[1] = e2.getY();
        }
        return false;

    }



    @Override
    public void onLongPress(MotionEvent e) {


        // Behaves the same as a single tap up, so a long press also selects at the pressed point.
        if ( renderer.mActionmode!=null )
        {
            renderer.mActionmode.finish();
            renderer.actRenderer.modelRenderer.clearHighlights();
        }

        Point ptCurrent = new Point((int) e.getX(), (int) e.getY());
        renderer.SingleTap = true;
        renderer.selectedPt = ptCurrent;
        renderer.pickRenderer.resetDimensionViews();
        renderer.pickRenderer.CGPointSelected = false;
        singleTapped=true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {

        return false;
    }

     public boolean onDoubleTap(MotionEvent event) {
        doubleTap=true;
        if ( renderer.mActionmode!=null )
        {
            renderer.mActionmode.finish();

        }
         // Unlike a single tap, a double tap clears highlights whether or not an action mode is
         // open.
         renderer.actRenderer.modelRenderer.clearHighlights();
         renderer.actRenderer.modelRenderer.clearTransparency();
        renderer.pickRenderer.doubleTap=true;
        renderer.pickRenderer.nodeSelected=false;
        renderer.pickRenderer.CGPointSelected=false;
        if (renderer.measurementMode) {
            renderer.resetMeasurementData();
        }

        renderer.actRenderer.modelRenderer.clearNodesColoring();
        renderer.actRenderer.modelRenderer.postProcessor.resetTransforms(renderer.actRenderer.modelRenderer.cont);
        renderer.pickRenderer.resetDimensionViews();
        ViewerClientHolder.getClient().resetViewerViews();
        renderer.actRenderer.resetView();

        renderer.actRenderer.tempPolyline.reset();

        // The doubleTap flags set at the top are cleared here, so they read true only while the
        // reset steps above run.
        doubleTap=false;
        renderer.pickRenderer.doubleTap=false;


        return true;
    }

    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }

}
