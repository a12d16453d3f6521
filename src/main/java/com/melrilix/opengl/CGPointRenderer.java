/*
 * Keeps a compiled point list and draws one point with the model renderer's point shader in a flat
 * color. The camera model-view is combined with the node's world matrix. compile must run before
 * getPoint.
 */
package com.melrilix.opengl;

import com.melrilix.data.Point;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class CGPointRenderer {

    private ArrayList<GLPoint> mPts;
    /**
     * Never assigned in this class, so compile passes null to the point compiler.
     */
    private GL10 gl;
    private PointCompiler pointCompiler;
    private ActRenderer actRenderer;

    public CGPointRenderer(ActRenderer actRenderer, PointCompiler pointCompiler) {

        this.actRenderer = actRenderer;
        this.pointCompiler = pointCompiler;

    }

    public void compile(ArrayList<Point> pts) {

        // Replaces any earlier list; until this runs, mPts is null and getPoint throws.
        mPts = pointCompiler.compile(gl, pts);
    }

    public GLPoint getPoint(int index) {

        return mPts.get(index);

    }

    public void render(GLPoint point, float[] nodeWorldMat, float[] color) {

        float[] mvMat = actRenderer.camera.getMVMatrix();

        actRenderer.modelRenderer.ptShader.use();

        // The model-view uploaded here is replaced on the next line by camera MV times the node
        // world matrix.
        actRenderer.modelRenderer._camera.renderer.uploadMVPMatrix(actRenderer.modelRenderer.ptShader);
        actRenderer.modelRenderer._camera.renderer.applyTransform(nodeWorldMat, actRenderer.modelRenderer.ptShader, mvMat);

        actRenderer.modelRenderer.ptShader.uploadColor(color);
        PointRenderer.render(actRenderer.modelRenderer.ptShader, point);
    }

}
