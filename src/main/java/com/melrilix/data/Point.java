/*
 * Wraps a single FloatBuffer, reachable through the public field or the getter and setter.
 */
package com.melrilix.data;

import java.nio.FloatBuffer;

public class Point {
    public FloatBuffer buffer;
    
    public FloatBuffer getBuffer() {
        return buffer;
    }
    
    public void setBuffer(FloatBuffer buffer) {
        this.buffer = buffer;
    }
}
