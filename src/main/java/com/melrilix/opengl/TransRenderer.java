/*
 * render pushes the GL10 matrix stack and multiplies in a transform, and reset pops it, so the two
 * calls must pair.
 */
package com.melrilix.opengl;

import javax.microedition.khronos.opengles.GL10;

public class TransRenderer
{
	public static void render(GL10 gl, float[] transform)
	{
		gl.glPushMatrix();
		gl.glMultMatrixf(transform, 0);
	}
	
	public static void reset(GL10 gl)
	{
		gl.glPopMatrix();
	}
}
