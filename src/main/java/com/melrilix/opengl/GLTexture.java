/*
 * Wraps the IntBuffer that holds the texture object names for one texture.
 */
package com.melrilix.opengl;

import java.nio.IntBuffer;

public class GLTexture {
    public IntBuffer to;
}
