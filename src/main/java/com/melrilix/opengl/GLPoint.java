/*
 * Holds a vertex buffer handle for points and an element count.
 */
package com.melrilix.opengl;

import java.nio.IntBuffer;

public class GLPoint {
    public IntBuffer vbo;
    public int count;
}
