/*
 * Applies a 17-float material array with four RGBA groups at offsets 0, 4, 8 and 12 for ambient,
 * diffuse, specular and emission, then shininess at index 16.
 */
package com.melrilix.opengl;

import com.melrilix.math.MatrixUtils;

import javax.microedition.khronos.opengles.GL10;

public class MatRenderer {
	public static void render(GL10 gl10, float[] mat) {
		gl10.glDisable(GL10.GL_COLOR_MATERIAL);
		gl10.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_AMBIENT, mat, 0);
		gl10.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_DIFFUSE, mat, 4);
		gl10.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_SPECULAR, mat, 8);
		gl10.glMaterialfv(GL10.GL_FRONT_AND_BACK, GL10.GL_EMISSION, mat, 12);
		gl10.glMaterialf(GL10.GL_FRONT_AND_BACK, GL10.GL_SHININESS, mat[16]);
	}

	// for gles20
	public static void renderUsingShader(float[] mat, ModelShader shader) {
		// Only RGB is taken from each group; mat[7], the diffuse alpha, is sent separately as
		// transparency, and emission is not used on this path.
		float[] mat_ambient = {mat[0], mat[1], mat[2]};
		float[] mat_diffuse = {mat[4], mat[5], mat[6]};
		float[] mat_specular = {mat[8], mat[9], mat[10]};

		// Each colour is combined with the default light colour of a fresh LightRenderer, so
		// changes to another instance's fields do not reach here.
		float[] ambient = new MatrixUtils().multiplyVector(mat_ambient, new LightRenderer().ambient);
		float[] diffuse = new MatrixUtils().multiplyVector(mat_diffuse, new LightRenderer().diffuse);
		float[] specular = new MatrixUtils().multiplyVector(mat_specular, new LightRenderer().specular);

		shader.uploadAmbient(ambient);
		shader.uploadDiffuse(diffuse);
		shader.uploadSpecular(specular);
		shader.uploadShininess(mat[16]);
		shader.uploadTransparency(mat[7]);
	}
}
