/*
 * Keeps the renderer passed at construction; none of its three methods reads it or changes any
 * state.
 */
package com.melrilix.modelview;

import com.melrilix.opengl.OGLRenderer;

public class MVEventHandler {
    private final OGLRenderer renderer;

    public MVEventHandler(OGLRenderer renderer) {
        this.renderer = renderer;
    }

    public void loadModelViews() {
    }

    public void enableModelViews(boolean enableModelViewBtn) {
    }

    private void addEvents() {
    }

}
