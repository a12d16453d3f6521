/*
 * Pairs a FloatBuffer with an IntBuffer of offsets; both start null until a caller assigns them.
 */
package com.melrilix.data;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;

public class Polyline {	
	public FloatBuffer buffer;
	public IntBuffer offsets;
}
