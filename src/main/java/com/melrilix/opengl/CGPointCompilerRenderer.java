package com.melrilix.opengl;

import android.opengl.GLES20;

import javax.microedition.khronos.opengles.GL10;

public class CGPointCompilerRenderer {

    private boolean isCompiled = false;
    private PointCompiler pointCompiler = null;
    private CGPointRenderer calculator = null;

    /**
     * Every CG point is compiled once on the first call and then cached. Later changes to
     * nodeCGPointMap are not picked up.
     */
    void displayPoint(GL10 gl, int nodeIndex, ActRenderer m_actRenderer) {

        float nodeWorldMat[] = m_actRenderer.modelRenderer.postProcessor.worldTransforms.get(nodeIndex);

        if(isCompiled == false){
            pointCompiler = new PointCompiler();
            calculator = new CGPointRenderer(m_actRenderer, pointCompiler);
            calculator.compile(m_actRenderer.modelRenderer.cont.nodeCGPointMap);
            isCompiled = true;
        }

        // Points are looked up by node index, so the compiled list must hold one entry per node.
        GLPoint pointN = calculator.getPoint(nodeIndex);
        float color[] = {1, 0, 0, 1};

        calculator.render(pointN, nodeWorldMat, color);

        // Leaves depth testing disabled for whatever is drawn next.
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);

    }
}
