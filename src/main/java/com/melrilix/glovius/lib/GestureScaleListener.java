/*
 * Handles two-finger pinch gestures on the viewer: it zooms the camera about the focus point, pans
 * by how far that point moves between events, and then requests a redraw.
 */
package com.melrilix.glovius.lib;

import android.view.ScaleGestureDetector;

import com.melrilix.data.Camera;
import com.melrilix.opengl.OGLRenderer;

public class GestureScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

    OGLRenderer renderer;
    private final Camera camera;

    public boolean scaleEnd=false;

    private float lastX;
    private float lastY;

    public GestureScaleListener(OGLRenderer r) {
        renderer = r;
        this.camera = renderer.actRenderer.camera;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        scaleEnd=false;
        lastX = detector.getFocusX();
        lastY = detector.getFocusY();

        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // Zoom is skipped for scale factors of 0.1 or less, but the pan below still applies.
        if (detector.getScaleFactor() > 0.1f) {
            camera.zoomAbout(detector.getFocusX(), detector.getFocusY(), detector.getScaleFactor());
        }
        // The pan follows the focus point: a move from (200, 300) to (210, 295) calls
        // translate(10, -5).
        float translateX = detector.getFocusX() - lastX;
        float translateY = detector.getFocusY() - lastY;
        camera.translate(translateX, translateY);
        lastX = detector.getFocusX();
        lastY = detector.getFocusY();
        renderer.actRenderer.modelRenderer.getView().requestRender();
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {

        scaleEnd=true;
    }

}
