/*
 * Holds a polyline buffer handle, its count and a buffer of offsets.
 */
package com.melrilix.opengl;

import java.nio.IntBuffer;

public class GLPolyline {
    public IntBuffer vbo;
    public int count;
    public IntBuffer offsets;
}
