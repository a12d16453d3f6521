/*
 * Holds one mesh's vertex buffer handle, its layout type and its vertex count.
 */
package com.melrilix.opengl;

import com.melrilix.data.Mesh;

import java.nio.IntBuffer;

public class GLMesh {
    public Mesh.Type type;
    public IntBuffer vbo;
    public int count;
}
