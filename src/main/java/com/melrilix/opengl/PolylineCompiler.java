/*
 * Uploads a list of polylines to GL buffers, producing one GLPolyline for each input at the same
 * index. Uploads stop once the running byte total reaches MAX_MESH_MEMORY. Later entries still get
 * a GLPolyline, but its vbo is null, so the renderers skip them and index positions stay aligned.
 */
package com.melrilix.opengl;

import com.melrilix.data.Polyline;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class PolylineCompiler
{
    private final int MAX_MESH_MEMORY = 5000000;

 public ArrayList<GLPolyline> compile(GL10 gl, ArrayList<Polyline> polylines)
    {
        ArrayList<GLPolyline> glPolylines = new ArrayList<GLPolyline>();

        int total_bytes_uploaded = 0;

        for (int i = 0; i < polylines.size(); i++)
        {
            GLPolyline glPolyline = new GLPolyline();

            // The budget is checked before the upload, so the last upload can overshoot: 4,900,000
            // bytes already sent lets a 400,000-byte polyline through, for 5,300,000 in total.
            if (total_bytes_uploaded < MAX_MESH_MEMORY)
            {
                PolylineRenderer.createBuffer(polylines.get(i), glPolyline);
                if (polylines.get(i).buffer != null) total_bytes_uploaded += (polylines.get(i).buffer.capacity() * 4);
            }

            // Inserting at i keeps each GLPolyline at the same index as its source Polyline.
            glPolylines.add(i, glPolyline);
        }

        return glPolylines;
    }
    
    public void delete(GL10 gl, ArrayList<GLPolyline> glPolylines)
    {
        for (int i = 0; i < glPolylines.size(); i++)
        {
            PolylineRenderer.deleteBuffer(gl, glPolylines.get(i));
        }
    }
    
}
