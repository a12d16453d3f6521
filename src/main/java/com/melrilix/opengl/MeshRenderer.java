/*
 * Manages GL vertex buffers for meshes and issues draw calls. createBuffer uploads a mesh's data
 * into a new VBO and derives the vertex count from the layout type; deleteBuffer releases the
 * buffer. The renderUsingShader overloads hand drawing to native code. They pass the shader's
 * attribute locations and the mesh file index, one overload for the model shader and one for the
 * pick shader.
 */
package com.melrilix.opengl;

import android.opengl.GLES20;

import com.melrilix.data.Mesh;
import com.melrilix.parser.MeshParser;
import com.melrilix.utils.LocalFolder;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.microedition.khronos.opengles.GL10;

public class MeshRenderer {
    /**
     * Floats per vertex for each layout; getMeshCount divides the buffer capacity by these values.
     */
    private final static int VNSize = 6;
    private final static int VNTSize = 8;
    private final static int VNCSize = 10;
    private final static int VNCTSize = 12;

    public static void createBuffer(Mesh mesh, GLMesh glMesh) {
        // vbo is cleared first, so an empty mesh keeps no handle and deleteBuffer skips it.
        glMesh.vbo = null;
        if (mesh.buffer.capacity() == 0)
            return;
        glMesh.type = mesh.type;
        setMeshCount(mesh, glMesh);
        // A direct, native-order buffer with room for one int, because glGenBuffers writes the new
        // name into it.
        glMesh.vbo = ByteBuffer.allocateDirect(1 * 4).order(ByteOrder.nativeOrder()).asIntBuffer();
        GLES20.glGenBuffers(1, glMesh.vbo);
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, glMesh.vbo.get(0));
        // The byte size is capacity times 4; for example, 1200 elements upload 4800 bytes.
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, mesh.buffer.capacity() * 4, mesh.buffer, GLES20.GL_STATIC_DRAW);
    }

    public static void deleteBuffer(GL10 gl, GLMesh mesh) {
        if (mesh.vbo == null)
            return;
        // A stored name of -1 is treated as having no buffer.
        if (mesh.vbo.get(0) == -1)
            return;
        GLES20.glDeleteBuffers(1, mesh.vbo);
    }

    public static void render(GLMesh mesh, ModelShader shader) {
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mesh.vbo.get(0));
        int stride = 0;
        // The stride is bytes per vertex, 10 floats times 4 for VNC; position starts at byte 0 and
        // the normal at byte 12.
        if (mesh.type == Mesh.Type.VNC)
            stride = 10 * 4;
        else if (mesh.type == Mesh.Type.VNT)
            stride = 8 * 4;
        if (mesh.type == Mesh.Type.VNC) {
            GLES20.glEnableVertexAttribArray(shader._aVertexPos);
            GLES20.glVertexAttribPointer(shader._aVertexPos, 3, GLES20.GL_FLOAT, false, stride, 0);
            GLES20.glEnableVertexAttribArray(shader._aVertexNormal);
            GLES20.glVertexAttribPointer(shader._aVertexNormal, 3, GLES20.GL_FLOAT, false, stride, 3 * 4);
        } else if (mesh.type != Mesh.Type.VNC) {
        }

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, mesh.count);
    }

    public static void renderUsingShader(GLMeshOffsetFile mesh, int meshIndex, MeshParser parser, ModelShader shader) {
        NativeAPIs.meshRender(shader._aVertexPos, shader._aVertexNormal, shader._startVertex, shader._meshSize, shader._uvSize, shader._aTextureCoord, meshIndex, Integer.toString(mesh.fileIndex), LocalFolder.currentUnzipFilePath + "/");
    }

    public static void renderUsingShader(GLMeshOffsetFile mesh, int meshIndex, MeshParser parser, PickShader shader) {
        NativeAPIs.pickMeshRender(shader._aVertexPos, shader._startVertex, shader._meshSize, meshIndex, Integer.toString(mesh.fileIndex), LocalFolder.currentUnzipFilePath + "/");
    }

    private static void setMeshCount(Mesh mesh, GLMesh glMesh) {
        glMesh.count = getMeshCount(mesh);
    }

    private static int getMeshCount(Mesh mesh) {
        int sizeStride = 0;
        switch (mesh.type) {
            case VNT:
                sizeStride = VNTSize;
                break;
            case VNC:
                sizeStride = VNCSize;
                break;
            case VNCT:
                sizeStride = VNCTSize;
                break;
            case VN:
                sizeStride = VNSize;
                break;
            default:
                return 0;
        }
        // Integer division, so a VNT buffer of 800 floats gives 100 vertices; an unlisted type
        // returns 0 above.
        return (mesh.buffer.capacity() / sizeStride);
    }
}
