/*
 * Routes touches on the GL surface to a tap and scroll gesture detector and a pinch detector, both
 * of which drive the renderer. Each event first stops camera animations. The renderer's
 * interactive flag is set on finger down and cleared on finger up, double tap or pinch end. The
 * one-shot flags the listeners set are reset after each event. The result reports whether either
 * detector used the event.
 */
package com.melrilix.glovius;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.melrilix.glovius.lib.GestureListener;
import com.melrilix.glovius.lib.GestureScaleListener;
import com.melrilix.opengl.CustomGLSurfaceView;
import com.melrilix.opengl.OGLRenderer;
import com.melrilix.utils.ViewerClientHolder;

public class GLTouchListener implements View.OnTouchListener {


    private GestureListener gestureListener;
    private GestureDetector gestureDetector;
    private GestureScaleListener gestureScaleListener;
    private ScaleGestureDetector scaleDetector;
    private OGLRenderer glRenderer;
    private CustomGLSurfaceView glView;


    public GLTouchListener(OGLRenderer renderer,CustomGLSurfaceView view){
        // Uses the viewer client's activity as the detectors' context, so that client must be
        // registered before this listener is built.
        Activity context=ViewerClientHolder.getClient().getActivity();
        this.glRenderer =renderer;
        this.glView=view;
        gestureListener=new GestureListener(renderer);
        gestureDetector=new GestureDetector(context,gestureListener);
        gestureScaleListener=new GestureScaleListener(renderer);
        scaleDetector=new ScaleGestureDetector(context, gestureScaleListener);
    }

    @Override
    public boolean onTouch(View v,MotionEvent event) {
        // Any touch stops running camera animations
        glRenderer.actRenderer.camera.stopContinuosAnimation();
        glRenderer.actRenderer.camera.stopAnimation();

        boolean result = false;

        // The non-short-circuit | makes both detectors see every event. With || the pinch detector
        // would miss events whenever the gesture detector consumed one.
        result = this.gestureDetector.onTouchEvent(event)
                | this.scaleDetector.onTouchEvent(event);

        if (event.getAction() == MotionEvent.ACTION_DOWN){
            glRenderer.actRenderer.renderFullState.interactive = true;
        }
        if (event.getAction() == MotionEvent.ACTION_UP){
            if (gestureListener.scrolling){
                gestureListener.scrolling = false;
            }
            glRenderer.actRenderer.renderFullState.interactive = false;
            // Requests a frame after the finger lifts, so the view redraws with interactive mode
            // turned off.
            glView.requestRender();
        }


        // Flags set by the listeners are cleared here after reading, so each double tap, single
        // tap or pinch end is handled only once.
        if (gestureListener.doubleTap){
            gestureListener.doubleTap = false;


            glRenderer.actRenderer.renderFullState.interactive = false;

        }

        if (gestureListener.singleTapped){
            gestureListener.singleTapped = false;

        }

        if (gestureScaleListener.scaleEnd){
            gestureScaleListener.scaleEnd = false;


            glRenderer.actRenderer.renderFullState.interactive = false;
        }

        return result;
    }
}
