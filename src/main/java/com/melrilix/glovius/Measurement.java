/*
 * Drives a draggable arrow used to pick a point in the 3D view for measurement. setup switches the
 * renderer into measurement mode, shows the measurement UI, reads the display metrics, places the
 * arrow and installs a touch listener. Dragging moves the arrow and writes the point offset from
 * the finger into renderer.selectedPt, asking for a redraw each time, while touch down and up set
 * measureUpEvent on the pick renderer. setup must run before any touch, since the offsets come
 * from setupDPIValues.
 */
package com.melrilix.glovius;

import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.melrilix.opengl.OGLRenderer;
import com.melrilix.utils.ViewerClientHolder;

public class Measurement {
    OGLRenderer renderer;
    public  ImageView arrow;
    float deviceWidth;
    float deviceHeight;
    float dpi;
    /**
     * Starts at 1 so the divisor in the move handler is non-zero even before setupDPIValues runs.
     */
    float dpiFactor = 1;

    public Measurement(OGLRenderer measureRenderer,ImageView arrow){
        this.renderer = measureRenderer;
        this.arrow = arrow;
    }
    public void setup(){
        this.arrow.setVisibility(View.VISIBLE);
        this.renderer.measurementMode = true;
        this.renderer.pickRenderer.showMeasurementUI();
        this.renderer.actRenderer.modelRenderer.getView().requestRender();
        // Metrics are read before the arrow is placed, because its start position is derived from
        // the screen size.
        setupDPIValues();
        setStartingPositionOfArrow();
        this.arrow.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                final int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN: {
                        renderer.actRenderer.modelRenderer.getView().requestRender();
                        renderer.pickRenderer.measureUpEvent = true;
                        // If measurement mode has been turned off elsewhere, touching the arrow
                        // hides it and moves it back to its start spot.
                        if (!renderer.measurementMode) {
                            resetData();
                        }
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        FrameLayout.LayoutParams arrowParams = (FrameLayout.LayoutParams)arrow.getLayoutParams();
                        int x = (int)event.getRawX();
                        int y = (int)event.getRawY();
                        // The arrow sits up and to the left of the finger by amounts derived from
                        // screen density. Example: at densityDpi 480 and density 3, dpiFactor is
                        // 4.5, so the left shift is 480/4.5 cast to 106 px and the top shift is
                        // 480 px.
                        arrowParams.leftMargin = x-(int)(dpi/dpiFactor);
                        arrowParams.topMargin = y-(int)dpi;
                        arrow.setLayoutParams(arrowParams);
                        // The picked point uses the same offsets as the margins, so it matches the
                        // arrow's new position.
                        Point screenPt = new Point(x-(int)(dpi/dpiFactor),y-(int)dpi);
                        renderer.selectedPt = screenPt;
                        renderer.actRenderer.modelRenderer.getView().requestRender();
                        // Marks that a drag is in progress and that the finger is still down.
                        renderer.pickRenderer.isMeasurementScrolling = true;
                        renderer.pickRenderer.measureUpEvent = false;
                    }  break;
                    case MotionEvent.ACTION_UP: {
                        renderer.actRenderer.modelRenderer.getView().requestRender();
                        renderer.pickRenderer.measureUpEvent = true;
                        if (!renderer.measurementMode) {
                            resetData();
                        }
                        break;
                    }

                }
                return true;
            }
        });
    }

    private void setStartingPositionOfArrow(){
        FrameLayout.LayoutParams arrowParams = (FrameLayout.LayoutParams)arrow.getLayoutParams();
        // Start position: left margin at half the screen width, top margin at three fifths of its
        // height; on a 1080x2400 screen that is 540 and 1440.
        arrowParams.setMargins((int) ((deviceWidth / 2)), (int) ((deviceHeight * 3 / 5)), 0, 0);
        arrow.setLayoutParams(arrowParams);
    }

    private void setupDPIValues(){
        DisplayMetrics dm = ViewerClientHolder.getClient().getActivity().getResources().getDisplayMetrics();
        dpi = dm.densityDpi;
        // dpiFactor is 1.5 times the density scale and only divides the horizontal offset.
        dpiFactor = 1.5f*dm.density;
        deviceWidth = dm.widthPixels;
        deviceHeight = dm.heightPixels;

    }
    /**
     * Puts the arrow back at its start margins and hides it; setup makes it visible again.
     */
    public void resetData(){
        FrameLayout.LayoutParams arrowParams = (FrameLayout.LayoutParams) arrow.getLayoutParams();
        arrowParams.setMargins((int) ((deviceWidth / 2)), (int) ((deviceHeight * 3 / 5)), 0, 0);
        arrow.setLayoutParams(arrowParams);
        arrow.setVisibility(View.GONE);
    }
}
