/*
 * Sets up scene lighting in one of two ways: through the fixed-function GL10 pipeline, or by
 * passing the two light directions to a shader. The light colours are public arrays. MatRenderer
 * reads their default values to premultiply material colours on the shader path.
 */
package com.melrilix.opengl;

import javax.microedition.khronos.opengles.GL10;

public class LightRenderer {

	public float[] ambient = {0.3f, 0.3f, 0.3f, 1.0f};
	public float[] diffuse = {0.6f, 0.6f, 0.6f, 1.0f};
	public float[] specular = {1.0f, 1.0f, 1.0f, 1.0f};
	public float[] black = {0.1f, 0.1f, 0.1f, 1.0f};
	/**
	 * The fourth component is 0, which in fixed-function GL makes the light directional rather
	 * than positional.
	 */
	private float[] dir1 = {0.2f, 1.0f, 0.0f, 0.0f};
	private float[] dir2 = {0.0f, 0.0f, -1.0f, 0.0f};

	public void render(GL10 gl10) {
		gl10.glEnable(GL10.GL_LIGHTING);

		// Scene ambient
		gl10.glLightfv(GL10.GL_LIGHT0, GL10.GL_AMBIENT, ambient, 0);
		gl10.glEnable(GL10.GL_LIGHT0);

		// First directional light
		gl10.glLightfv(GL10.GL_LIGHT1, GL10.GL_POSITION, dir1, 0);
		gl10.glLightfv(GL10.GL_LIGHT1, GL10.GL_AMBIENT, black, 0);
		gl10.glLightfv(GL10.GL_LIGHT1, GL10.GL_DIFFUSE, diffuse, 0);
		gl10.glLightfv(GL10.GL_LIGHT1, GL10.GL_SPECULAR, specular, 0);
		gl10.glEnable(GL10.GL_LIGHT1);

		// Second directional light
		gl10.glLightfv(GL10.GL_LIGHT2, GL10.GL_POSITION, dir2, 0);
		gl10.glLightfv(GL10.GL_LIGHT2, GL10.GL_AMBIENT, black, 0);
		gl10.glLightfv(GL10.GL_LIGHT2, GL10.GL_DIFFUSE, diffuse, 0);
		gl10.glLightfv(GL10.GL_LIGHT2, GL10.GL_SPECULAR, specular, 0);
		gl10.glEnable(GL10.GL_LIGHT2);

		// Two-sided lighting also lights back faces, using flipped normals.
		gl10.glLightModelf(GL10.GL_LIGHT_MODEL_TWO_SIDE, 1);
	}

	public void renderwithShader(ModelShader shader) {
		shader.uploadLightDir1(dir1);
		shader.uploadLightDir2(dir2);
	}
}
