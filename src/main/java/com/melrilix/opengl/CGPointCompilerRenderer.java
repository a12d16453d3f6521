/*
 * Draws the point stored for a node in red under that node's world transform. On the first call it
 * compiles every point in nodeCGPointMap and then reuses those for all later calls on this
 * instance.
 */
package com.melrilix.opengl;

import android.opengl.GLES20;

import javax.microedition.khronos.opengles.GL10;

public class CGPointCompilerRenderer {

    private boolean isCompiled = false;
    private PointCompiler pointCompiler = null;
    private CGPointRenderer cgPointRenderer = null;

    void displayPoint(GL10 gl, int nodeIndex, ActRenderer actRenderer) {

        float nodeWorldMat[] = actRenderer.modelRenderer.postProcessor.worldTransforms.get(nodeIndex);

        // Compiled once per instance, so later changes to nodeCGPointMap are not picked up.
        if(isCompiled == false){
            pointCompiler = new PointCompiler();
            cgPointRenderer = new CGPointRenderer(actRenderer, pointCompiler);
            cgPointRenderer.compile(actRenderer.modelRenderer.cont.nodeCGPointMap);
            isCompiled = true;
        }

        // The same nodeIndex selects both the world transform and the compiled point, so both
        // lists must line up.
        GLPoint point = cgPointRenderer.getPoint(nodeIndex);
        float color[] = {1, 0, 0, 1};

        cgPointRenderer.render(point, nodeWorldMat, color);

        GLES20.glDisable(GLES20.GL_DEPTH_TEST);

    }
}
