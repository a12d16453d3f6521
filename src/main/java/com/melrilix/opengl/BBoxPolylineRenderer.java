/*
 * Turns two points into a compiled single-segment polyline and draws a compiled polyline in one
 * flat color. It draws under a node's world transform, using the model renderer's polyline shader
 * and the shared camera.
 */
package com.melrilix.opengl;

import com.melrilix.data.Polyline;
import com.melrilix.math.VectorUtils;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class BBoxPolylineRenderer {

    /**
     * Never assigned in this class, so it stays null when getLine passes it to compile.
     */
    private GL10 gl;
    private ActRenderer actRenderer;
    private PolylineCompiler polylineCompiler;

    /**
     * Initialize the bounding polyline renderer.
     * @param actRenderer act renderer
     * @param polylineCompiler polyline compiler
     */

    public BBoxPolylineRenderer(ActRenderer actRenderer, PolylineCompiler polylineCompiler) {

        this.actRenderer = actRenderer;
        this.polylineCompiler = polylineCompiler;

    }

    // Compiles a line between 2 points.

    public ArrayList<GLPolyline> getLine(float[] point1, float[] point2) {

        // Six floats: point1 x,y,z at 0..2 and point2 x,y,z at 3..5.
        float endPoints[] = new float[6];
        new VectorUtils().copy(point1, endPoints, 0);
        new VectorUtils().copy(point2, endPoints, 3);

        Polyline l = new Polyline();
        l.offsets = IntBuffer.wrap(new int[]{0, 2});
        l.buffer = FloatBuffer.wrap(endPoints);

        ArrayList<Polyline> p = new ArrayList<Polyline>();
        p.add(l);

        return polylineCompiler.compile(gl, p);
    }

    public void render(ArrayList<GLPolyline> bbox, float[] nodeWorldMat, float[] color) {

        // The camera's model-view matrix, which applyTransform multiplies by the node's world
        // matrix.
        float[] mvMat = actRenderer.camera.getMVMatrix();

        actRenderer.modelRenderer.plShader.use();
        // Uploads projection and plain camera model-view first; the next line then replaces the
        // model-view with camera MV times the node world matrix.
        actRenderer.modelRenderer._camera.renderer.uploadMVPMatrix(actRenderer.modelRenderer.plShader);
        actRenderer.modelRenderer._camera.renderer.applyTransform(nodeWorldMat, actRenderer.modelRenderer.plShader, mvMat);

        actRenderer.modelRenderer.plShader.uploadColor(color);
        // Only the first entry is drawn, which matches the single polyline getLine builds.
        PolylineRenderer.renderDimensions(actRenderer.modelRenderer.plShader, bbox.get(0));
    }

}
