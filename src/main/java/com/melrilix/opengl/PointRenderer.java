/*
 * Uploads point vertex data into GL array buffers and draws it as GL_POINTS. The two createBuffer
 * overloads fill a GLPoint's vbo handle and count, and the render methods later read them. A null
 * vbo marks that nothing was uploaded, so each draw method returns early on it. Two layouts are
 * used: packed 3-float positions with a 12-byte stride, drawn with a PointShader, and 7-float
 * records of position plus RGBA colour with a 28-byte stride, drawn with PointShaders. Every
 * method issues GLES20 calls directly, so it needs a current GL context on the calling thread.
 */
package com.melrilix.opengl;

import android.opengl.GLES20;

import com.melrilix.data.Point;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class PointRenderer
{

    public static void createBuffer(Point point, GLPoint glPoint)
    {
        // Clearing vbo first means that an early return on missing or empty data leaves the
        // GLPoint marked as having no buffer, and the render methods test for exactly that.
        glPoint.vbo = null;

        final FloatBuffer vertices = point.buffer;
        if (vertices == null)
        {
            return;
        }

        // Java floats are 4 bytes each, so a buffer with a capacity of 30 floats uploads 120
        // bytes; the size comes from capacity, not from the remaining count.
        final int vsize_in_bytes = 4 * vertices.capacity();

        if (vsize_in_bytes == 0)
        {
            return;
        }

        // Three floats per point, which matches the 12-byte stride that render(PointShader) reads:
        // 30 floats give 10 points.
        glPoint.count = point.buffer.capacity() / 3;

        // create VBO pointer
        glPoint.vbo = ByteBuffer.allocateDirect(4) //
                .order(ByteOrder.nativeOrder()) //
                .asIntBuffer();

        // generate buffer
        GLES20.glGenBuffers(1, glPoint.vbo);
        // glGenBuffers writes the new buffer name into slot 0 of vbo; binding that name makes it
        // the target of the glBufferData below.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, glPoint.vbo.get(0));
        // A second call on the same GLPoint generates a new buffer name and replaces the handle in
        // vbo.
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, vsize_in_bytes, vertices, GLES20.GL_STATIC_DRAW);

        return;
    }

    /**
     * Same upload for interleaved 7-float records; only the point count is worked out differently.
     */
    public static void createBuffer(FloatBuffer vertices, GLPoint glPoint)
    {
        glPoint.vbo = null;

        if (vertices == null)
        {
            return;
        }

        final int vsize_in_bytes = 4 * vertices.capacity();

        if (vsize_in_bytes == 0)
        {
            return;
        }

        // Seven floats (28 bytes) per point, as render(PointShaders) reads them: 14 floats give 2.
        glPoint.count = vsize_in_bytes / 28;

        // create VBO pointer
        glPoint.vbo = ByteBuffer.allocateDirect(4) //
                .order(ByteOrder.nativeOrder()) //
                .asIntBuffer();

        // generate buffer
        GLES20.glGenBuffers(1, glPoint.vbo);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, glPoint.vbo.get(0));
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, vsize_in_bytes, vertices, GLES20.GL_STATIC_DRAW);

        return;
    }

    /**
     * Returns without a GL call when nothing was uploaded or when slot 0 holds -1; otherwise it
     * frees the buffer name. The vbo field is left unchanged afterwards.
     */
    public static void deleteBuffer(GL10 gl, GLPoint glPoint)
    {

        if (glPoint.vbo == null)
        {
            return;
        }

        if (glPoint.vbo.get(0) == -1)
        {
            return;
        }

        GLES20.glDeleteBuffers(1, glPoint.vbo);

    }

    // renders a point using a point shader
    public static void render(PointShader shader, GLPoint pt)
    {

        if (pt == null)
        {
            return;
        }

        if (pt.vbo == null)
        {
            return;
        }

        // The binding must come before glVertexAttribPointer, because the attribute offsets are
        // taken relative to the buffer bound at that moment.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, pt.vbo.get(0));

        GLES20.glEnableVertexAttribArray(shader._aVertexPos);
        // Stride 12 means three tightly packed floats per vertex; the draw covers pt.count points
        // starting at vertex 0.
        GLES20.glVertexAttribPointer(shader._aVertexPos, 3, GLES20.GL_FLOAT, false, 12, 0);
        GLES20.glDrawArrays(GLES20.GL_POINTS, 0, pt.count);
    }



    // renders a point using a combined a color shader
    public static void render(PointShaders shader, GLPoint pt)
    {

        if (pt == null)
        {
            return;
        }

        if (pt.vbo == null)
        {
            return;
        }

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, pt.vbo.get(0));

        GLES20.glEnableVertexAttribArray(shader._aVertexPos);
        // Position is the first 12 bytes of each 28-byte record.
        GLES20.glVertexAttribPointer(shader._aVertexPos, 3, GLES20.GL_FLOAT, false, 28, 0);

        GLES20.glEnableVertexAttribArray(shader._aVertexColor);
        // Colour starts at byte 12, right after the three position floats, and reads four floats;
        // the normalize flag has no effect on GL_FLOAT data.
        GLES20.glVertexAttribPointer(shader._aVertexColor, 4, GLES20.GL_FLOAT, true, 28, 12);
        GLES20.glDrawArrays(GLES20.GL_POINTS, 0, pt.count);
    }

    /**
     * All parts share the compiler's single GLPoint buffer. Each entry in a part's index list is a
     * vertex number in that buffer and gets its own one-point draw, so a part list of {4, 9} draws
     * vertex 4 and then vertex 9. Parts whose visibility flag is false are skipped, and a null
     * nodeVisibility draws every part.
     */
    public static void renderPoints(PointShaders shader, ModelRenderer renderer)
    {

        if (renderer.compiler.glPoint == null)
        {
            return;
        }

        if (renderer.compiler.glPoint.vbo == null)
        {
            return;
        }

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, renderer.compiler.glPoint.vbo.get(0));

        GLES20.glEnableVertexAttribArray(shader._aVertexPos);
        GLES20.glVertexAttribPointer(shader._aVertexPos, 3, GLES20.GL_FLOAT, false, 28, 0);

        GLES20.glEnableVertexAttribArray(shader._aVertexColor);
        GLES20.glVertexAttribPointer(shader._aVertexColor, 4, GLES20.GL_FLOAT, true, 28, 12);

        // The part count is read once, before the loop starts.
        int meshCount = renderer.cont.partPointMap.size();
        for (int m = 0; m < meshCount; m++)
        {
            // get number of parts currently attached
            if (renderer.cont.partPointMap.size() != 0)
            {
                if (renderer.nodeVisibility != null && !renderer.nodeVisibility.get(m))
                {
                    continue;
                }
                int pointIndices[] = renderer.cont.partPointMap.get(m);

                int size = pointIndices.length;
                if (size == 0)
                {
                    continue;
                }
                for (int p = 0; p < size; p++)
                {
                    GLES20.glDrawArrays(GLES20.GL_POINTS, pointIndices[p], 1); // 1 is Point count
                }
            }
        }

    }
    
    public void renderSinglePoint(PointShader shader, GLPoint pt, int selectedPoint)
	{
		if (pt == null)
			return;

		if (pt.vbo == null)
			return;

		GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, pt.vbo.get(0));

		GLES20.glEnableVertexAttribArray(shader._aVertexPos);
		// Moves the attribute start forward by selectedPoint records of 28 bytes, so vertex 0 of
		// this draw is that point: with selectedPoint 2, reading starts at byte 56. Only the
		// position attribute is set up here.
		GLES20.glVertexAttribPointer(shader._aVertexPos, 3, GLES20.GL_FLOAT, false, 28, 0 + (selectedPoint * 28));
		GLES20.glDrawArrays(GLES20.GL_POINTS, 0, 1);
	}

}
