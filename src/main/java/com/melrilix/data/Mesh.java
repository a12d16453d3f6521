package com.melrilix.data;

import java.nio.FloatBuffer;

/**
 * Interleaved vertex data of one mesh. The type names the layout of each vertex: V position,
 * N normal, C colour (RGBA), T texture coordinate; 6, 8, 10 or 12 floats per vertex.
 */
public class Mesh {
	public enum Type { VN, VNT, VNC, VNCT }

	public Type type;
	public FloatBuffer buffer;
}
