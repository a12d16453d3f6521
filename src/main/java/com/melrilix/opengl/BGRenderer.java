/*
 * Draws a fixed background mesh with its own matrices from BGGeometry, independent of the scene
 * camera. The vertex buffer is created lazily on the first render(GL10) and rebuilt after
 * clearCompiledData drops it. Vertices are interleaved floats; only VNC meshes get position,
 * normal and color attributes bound before the triangle strip is drawn.
 */
package com.melrilix.opengl;

import android.opengl.GLES20;

import com.melrilix.data.BGGeometry;
import com.melrilix.data.Mesh;

import javax.microedition.khronos.opengles.GL10;

public class BGRenderer
{
    /**
     * Floats per interleaved vertex; stride in bytes is this times 4, for example VNC is 10
     * floats, which gives 40 bytes.
     */
    public static int VNSize = 6; //{px,py,pz,nx,ny,nz}
    public static int VNTSize = 8; //{px,py,pz,nx,ny,nz,tx,ty}
    public static int VNCSize = 10; //{px,py,pz,nx,ny,nz,r,g, b, a}
    public static int VNCTSize = 12; //{px,py,pz,nx,ny,nz,tx, ty, r,g, b, a}

    private BGGeometry bgGeometry = new BGGeometry();
    /**
     * Built during initialization from bgGeometry, so the field above must be declared first.
     */
    private com.melrilix.data.Mesh mesh = bgGeometry.createGeometry();
    private GLMesh glMesh = new GLMesh();

    public BGShader bgShader = new BGShader();
    public void setUpShaders()
    {
        this.bgShader.setup();
    }

    /**
     * Only drops the buffer reference; the next render(GL10) recreates it through createBuffer.
     */
    public void clearCompiledData () {
        this.glMesh.vbo = null;
    }

    public void render(GL10 gl)
    {
        if (this.glMesh.vbo == null)
        {
            MeshRenderer.createBuffer(this.mesh, this.glMesh);
        }

        // Turns depth testing off so the background never occludes what is drawn after it; it is
        // not turned back on here.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        // The matrices come from bgGeometry, not the camera, so the background does not move with
        // the view.
        bgShader.uploadMVMatrix(bgShader._viewUniform, 1, false, bgGeometry.mvMatrix, 0);
        bgShader.uploadProjMatrix(bgShader._projectionUniform, 1, false, bgGeometry.projMatrix, 0);

        // If createBuffer produced no buffer, the frame still gets cleared but nothing is drawn.
        if (this.glMesh.vbo == null) return;

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, glMesh.vbo.get(0));
        int vertexSize = 0;
        int vertexStride = 0;
        if (glMesh.type == com.melrilix.data.Mesh.Type.VNC) {
            vertexSize = VNCSize;
            vertexStride = vertexSize * 4; //size in bytes
        } else if (glMesh.type == com.melrilix.data.Mesh.Type.VNT)
        {
            vertexSize = VNTSize;
            vertexStride = vertexSize * 4; //size in bytes
        }
        if (glMesh.type == com.melrilix.data.Mesh.Type.VNC) {
            GLES20.glEnableVertexAttribArray(bgShader._positionSlot);
            // Byte offsets within a 40-byte VNC vertex: position at 0, normal at 12 (3 floats),
            // color at 24 (6 floats).
            GLES20.glVertexAttribPointer(bgShader._positionSlot, 3, GLES20.GL_FLOAT, false, vertexStride, 0);
            GLES20.glEnableVertexAttribArray(bgShader._normalSlot);
            GLES20.glVertexAttribPointer(bgShader._normalSlot, 3, GLES20.GL_FLOAT, false, vertexStride, 3 * 4);
            GLES20.glEnableVertexAttribArray(bgShader._colorSlot);
            GLES20.glVertexAttribPointer(bgShader._colorSlot, 4, GLES20.GL_FLOAT, false, vertexStride, 6 * 4);
        } else if (glMesh.type == com.melrilix.data.Mesh.Type.VNT)
        {
            // no attributes are set up for VNT meshes
        }

        // Draws glMesh.count vertices as one triangle strip.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, this.glMesh.count);
    }

    /**
     * Binds and draws a caller-supplied mesh the same way, but without clearing or uploading
     * matrices; the caller must already have the background program and uniforms in place.
     */
    public void render(GLMesh mesh) {

        if (mesh.vbo == null) return;
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mesh.vbo.get(0));
        int vertexSize = 0;
        int vertexStride = 0;
        if (mesh.type == com.melrilix.data.Mesh.Type.VNC) {
            vertexSize = VNCSize;
            vertexStride = vertexSize * 4; //size in bytes
        } else if (mesh.type == com.melrilix.data.Mesh.Type.VNT)
        {
            vertexSize = VNTSize;
            vertexStride = vertexSize * 4; //size in bytes
        }
        if (mesh.type == com.melrilix.data.Mesh.Type.VNC) {
            GLES20.glEnableVertexAttribArray(bgShader._positionSlot);
            GLES20.glVertexAttribPointer(bgShader._positionSlot, 3, GLES20.GL_FLOAT, false, vertexStride, 0);
            GLES20.glEnableVertexAttribArray(bgShader._normalSlot);
            GLES20.glVertexAttribPointer(bgShader._normalSlot, 3, GLES20.GL_FLOAT, false, vertexStride, 3 * 4);
            GLES20.glEnableVertexAttribArray(bgShader._colorSlot);
            GLES20.glVertexAttribPointer(bgShader._colorSlot, 4, GLES20.GL_FLOAT, false, vertexStride, 6 * 4);
        } else if (mesh.type == com.melrilix.data.Mesh.Type.VNT)
        {
            // no attributes are set up for VNT meshes
        }

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, mesh.count);
    }
}
