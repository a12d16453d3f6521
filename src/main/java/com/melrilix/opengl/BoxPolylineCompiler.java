/*
 * Holds one compiled polyline list and deletes the previous list before compiling a replacement;
 * the first call skips the delete because the field starts as null.
 */
package com.melrilix.opengl;

import com.melrilix.data.Polyline;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class BoxPolylineCompiler {

    public ArrayList<GLPolyline> glPolylines;

    public void compile(GL10 gl, ArrayList<Polyline> polylines) {
        if (glPolylines != null) new PolylineCompiler().delete(gl, glPolylines);
        glPolylines = new PolylineCompiler().compile(gl, polylines);
    }

}
