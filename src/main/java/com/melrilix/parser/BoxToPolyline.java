/*
 * Turns a box, given as one corner followed by the opposite corner, into outline strips. It builds
 * eight corners from the first corner and the three extents, then writes 16 xyz points into one
 * buffer. An offsets buffer gives the point index where each strip starts, followed by an end
 * marker.
 */
package com.melrilix.parser;

import com.melrilix.data.Polyline;
import com.melrilix.math.VectorUtils;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;

public class BoxToPolyline
{
	public void convert(float[] box, Polyline polyline)
	{
		float dx = (box[3] - box[0]);
		float dy = (box[4] - box[1]);
		float dz = (box[5] - box[2]);

		float[] A = new VectorUtils().getTuple(box, 0, 3);

		// B, C and D are the other base corners, and E to H sit dz above A to D.
		float[] B = A.clone();
		B[0] += dx;

		float[] C = B.clone();
		C[1] += dy;

		float[] D = A.clone();
		D[1] += dy;

		float[] E = A.clone();
		E[2] += dz;

		float[] F = B.clone();
		F[2] += dz;

		float[] G = C.clone();
		G[2] += dz;

		float[] H = D.clone();
		H[2] += dz;

		float[] vertices = new float[48]; 
		
		// The first ten points trace the base A-B-C-D-A, rise to E and trace the top E-F-G-H-E,
		// which also draws the A-E edge.
		new VectorUtils().copy(A, vertices, 0);
		new VectorUtils().copy(B, vertices, 3);
		new VectorUtils().copy(C, vertices, 6);
		new VectorUtils().copy(D, vertices, 9);
		new VectorUtils().copy(A, vertices, 12);
		new VectorUtils().copy(E, vertices, 15);
		new VectorUtils().copy(F, vertices, 18);
		new VectorUtils().copy(G, vertices, 21);
		new VectorUtils().copy(H, vertices, 24);
		new VectorUtils().copy(E, vertices, 27);
		// The last three pairs add the remaining vertical edges B-F, C-G and D-H.
		new VectorUtils().copy(B, vertices, 30);
		new VectorUtils().copy(F, vertices, 33);
		new VectorUtils().copy(C, vertices, 36);
		new VectorUtils().copy(G, vertices, 39);
		new VectorUtils().copy(D, vertices, 42);
		new VectorUtils().copy(H, vertices, 45);
		
		// Offsets count points, not floats. The strips are [0,10), [10,12), [12,14) and [14,16),
		// so 16 points fill all 48 floats.
		IntBuffer offsets = IntBuffer.wrap(new int[] {
				0, 10, 12, 14, 16 });

		polyline.offsets = offsets;
		polyline.buffer = FloatBuffer.wrap(vertices);
	}
}
