package com.melrilix.opengl;

import android.opengl.GLES20;

public class TempPolyLineRenderer
{

	public TempPolyLineRenderer()
	{
		super();
	}

	public void renderPolylines(PolylineShader shader, TempPolyline polyline)
	{

		// Depth test is turned off so the polyline draws over the model. This method does not turn
		// it back on.
		GLES20.glDisable(GLES20.GL_DEPTH_TEST);

		// select shader to use
		shader.use();
		// upload projection matrix
		polyline.camera.renderer.uploadMVPMatrix(shader);

		// here we load a transformation
		polyline.camera.renderer.applyTransform(polyline.getTrans(), shader,
				polyline.camera.getMVMatrix());

		PolylineRenderer.renderHolesPolylines(shader, polyline);

	}
}
