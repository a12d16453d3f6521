package com.melrilix.opengl;

import android.content.Context;
import android.opengl.GLSurfaceView;

/**
 * GLSurfaceView using an OpenGL ES 2.0 context with an 8888 color config
 * plus 8-bit depth and stencil buffers.
 */
public class CustomGLSurfaceView extends GLSurfaceView {
    public CustomGLSurfaceView(Context context) {
        super(context);

        setEGLContextClientVersion(2);
        // The bits are red, green, blue, alpha, depth and stencil, in that order.
        setEGLConfigChooser(8, 8, 8, 8, 8, 8);
    }
}
