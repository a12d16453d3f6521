/*
 * Disables colour material and sets front-and-back emission from a four-value tuple taken from the
 * start of the given array.
 */
package com.melrilix.opengl;

import com.melrilix.math.VectorUtils;

import javax.microedition.khronos.opengles.GL10;

public class PLMatRenderer {

    public static void render(GL10 gl, float[] Specular) {
    	
		gl.glDisable(GL10.GL_COLOR_MATERIAL);
		
		float[] buffDiff=(new VectorUtils()).getTuple(Specular, 0, 4);
		
		gl.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_EMISSION, buffDiff, 0);

	}
    
}
