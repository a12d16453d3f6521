/*
 * Draws the bounding box of one node as twelve line segments in that node's world transform. Each
 * bbox array holds min x,y,z at 0..2 and max x,y,z at 3..5, and the eight corners are derived from
 * the minimum corner plus the per-axis extent. The three edges leaving the minimum corner are
 * drawn red, blue and green with depth testing off, so they stay visible over the model. The other
 * nine are drawn white with depth testing on. Every edge is compiled fresh through getLine and
 * then drawn by render.
 */
package com.melrilix.opengl;

import android.opengl.GLES20;

import com.melrilix.math.VectorUtils;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class BBoxPolylineCompilerRenderer {

    void displayBBox(GL10 gl, int nodeIndex, ActRenderer actRenderer) {

        // A value of -1 draws nothing; any other index must be valid in both bboxes and
        // worldTransforms, or get throws.
        if (nodeIndex == -1) {
            return;
        }


        float bboxTransform[] = actRenderer.modelRenderer.cont.bboxes.get(nodeIndex);
        float nodeWorldMat[] = actRenderer.modelRenderer.postProcessor.worldTransforms.get(nodeIndex);

        // Extent per axis, max minus min; for example min (0,0,0) and max (2,1,3) give (2,1,3).
        Float diff[] = {bboxTransform[3] - bboxTransform[0], bboxTransform[4] - bboxTransform[1], bboxTransform[5] - bboxTransform[2]};

        // Each corner name tXYZ marks per axis whether it takes the min (0) or min plus extent
        // (1); with the example above, t110 is (2,1,0) and t111 is (2,1,3).
        float t000[] = new VectorUtils().getTuple(bboxTransform, 0, 3);
        float t100[] = t000.clone();
        t100[0] += diff[0];
        float t110[] = t100.clone();
        t110[1] += diff[1];

        float t010[] = t000.clone();
        t010[1] += diff[1];

        float t001[] = t000.clone();
        t001[2] += diff[2];

        float t101[] = t100.clone();
        t101[2] += diff[2];

        float t111[] = t110.clone();
        t111[2] += diff[2];

        float t011[] = t010.clone();
        t011[2] += diff[2];

        com.melrilix.opengl.PolylineCompiler c = new PolylineCompiler();
        BBoxPolylineRenderer lineRend = new BBoxPolylineRenderer(actRenderer, c);
        // Depth testing is off so the three colored edges from the minimum corner draw over the
        // model.
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);

        ArrayList<GLPolyline> bLines = new ArrayList<GLPolyline>();
        float xEdgeColor[] = {1, 0, 0, 1};

        bLines = lineRend.getLine(t000, t100);
        lineRend.render(bLines, nodeWorldMat, xEdgeColor);
        bLines.clear();

        ArrayList<GLPolyline> cLines = new ArrayList<GLPolyline>();
        float zEdgeColor[] = {0, 0, 1, 1};

        cLines = lineRend.getLine(t000, t001);
        lineRend.render(cLines, nodeWorldMat, zEdgeColor);
        cLines.clear();

        ArrayList<GLPolyline> dLines = new ArrayList<GLPolyline>();
        float yEdgeColor[] = {(float) 0.09, (float) 0.53, (float) 0.31, 1};

        dLines = lineRend.getLine(t000, t010);
        lineRend.render(dLines, nodeWorldMat, yEdgeColor);

        GLES20.glLineWidth(1);
        // Depth testing is on so the white edges are hidden behind nearer geometry.
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);
        float edgeColor[] = {1, 1, 1, 1};

        // remaining box edges in white
        dLines.clear();
        dLines = lineRend.getLine(t110, t100);
        lineRend.render(dLines, nodeWorldMat, edgeColor);
        dLines.clear();
        cLines = lineRend.getLine(t001, t011);
        lineRend.render(cLines, nodeWorldMat, edgeColor);

        cLines.clear();
        bLines = lineRend.getLine(t101, t111);
        lineRend.render(bLines, nodeWorldMat, edgeColor);
        bLines.clear();
        bLines = lineRend.getLine(t101, t100);
        lineRend.render(bLines, nodeWorldMat, edgeColor);
        bLines.clear();
        bLines = lineRend.getLine(t001, t101);
        lineRend.render(bLines, nodeWorldMat, edgeColor);

        bLines.clear();
        bLines = lineRend.getLine(t110, t010);
        lineRend.render(bLines, nodeWorldMat, edgeColor);
        bLines.clear();
        bLines = lineRend.getLine(t110, t111);
        lineRend.render(bLines, nodeWorldMat, edgeColor);
        bLines.clear();
        bLines = lineRend.getLine(t111, t011);
        lineRend.render(bLines, nodeWorldMat, edgeColor);
        bLines.clear();
        bLines = lineRend.getLine(t010, t011);
        lineRend.render(bLines, nodeWorldMat, edgeColor);

        // Depth testing is left disabled when this returns, and callers see that GL state.
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);

    }
}
