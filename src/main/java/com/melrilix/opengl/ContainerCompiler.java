/*
 * Turns a loaded Container into GPU-side objects: meshes, polylines, textures and a single point
 * object, kept in public lists that the renderers read. Before refilling a list, each compile step
 * first deletes or clears the list that the previous compile produced, so calling compile again
 * replaces the old results. The public compilePoints overload builds a list of point objects from
 * the container's points and is not part of compile.
 */
package com.melrilix.opengl;

import com.melrilix.data.Container;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class ContainerCompiler {

    public ArrayList<GLMeshOffsetFile> glMeshes;
    public ArrayList<GLPoint> glPoints;
    public ArrayList<GLPolyline> glPolylines;
    public ArrayList<GLTexture> glTextures;
    public GLPoint glPoint;

    /**
     * Runs the steps in a fixed order: meshes, polylines, textures, then the single point. Only
     * the point step needs no GL handle.
     */
    public void compile(GL10 gl, Container container) {
        compileMeshes(gl, container);
        compilePolylines(gl, container);
        compileTextures(gl, container);
        compilePoints(container);
    }

    private void compileMeshes(GL10 gl, Container container) {
        if (glMeshes != null)
            new MeshCompiler().delete(gl, glMeshes);
        glMeshes = new MeshCompiler().compile(gl, container.meshOffsets);
    }

    private void compilePolylines(GL10 gl, Container container) {
        if (glPolylines != null)
            new PolylineCompiler().delete(gl, glPolylines);
        glPolylines = new PolylineCompiler().compile(gl, container.polylines);
    }

    private void compileTextures(GL10 gl, Container container) {
        if (glTextures != null) {
            glTextures.clear();
        }
        glTextures = new TextureCompiler().compile(gl, container.matTexMap);
    }

    private void compilePoints(Container container) {
        glPoint = new PointCompiler().compile(container);
    }

    public void compilePoints(GL10 gl, Container container) {
        if (glPoints != null) {
            new PointCompiler().delete(gl, glPoints);
        }
        glPoints = new PointCompiler().compile(gl, container.points);
    }

}
