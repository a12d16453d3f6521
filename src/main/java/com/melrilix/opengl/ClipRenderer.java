package com.melrilix.opengl;

import android.opengl.GLES20;

/**
 * Handles the details of rendering the cutting plane
 */
public class ClipRenderer {
	/**
	 * Plane Renderer with the background shader
	 */
	public BGRenderer planeRenderer;
	
	/**
	 * The clip plane being rendered
	 */
	ClipPlane clipPlane;
	
	/**
	 * Init all parameters as Standard
	 * 
	 * @param clipPlane
	 * 
	 */
	public ClipRenderer(ClipPlane clipPlane) {

		this.clipPlane = clipPlane;
		planeRenderer = new BGRenderer();
		
		
	}

	
	/**
	 * Pass the clipping trans for the capping of plane in the model, as an uniform to Model Shader
	 * 
	 * @param shader
	 */
	public void render(ModelShader shader) {
		float[] trans = {0,0,0};
		float[] flip = {1,1,-1};
		int modelAlignment;
		// Alignment is -1 unless properties has at least four entries, in which case the fourth
		// entry's second value is parsed as an int.
		if(clipPlane.modelRenderer.cont.properties.size() ==0 || clipPlane.modelRenderer.cont.properties.size() <= 3)
			modelAlignment = -1;
		else
			modelAlignment = Integer.valueOf(clipPlane.modelRenderer.cont.properties.get(3).second);
		
		if (clipPlane.getType() == ClipPlane.Type.None) {
			shader.uploadClipPlane(-1);
			return;
		} else if (clipPlane.getType() == ClipPlane.Type.XY) {
			// The negated fourth plane coefficient is the plane's offset along its axis when the
			// plane reads n·p + d = 0.
			trans[2] = -clipPlane.getTransPlane()[3];
			shader.uploadClipPlane(2);
		} else if (clipPlane.getType() == ClipPlane.Type.YZ) {
			trans[0] = -clipPlane.getTransPlane()[3];
			shader.uploadClipPlane(0);
		} else if (clipPlane.getType() == ClipPlane.Type.ZX) {
			trans[1] = -clipPlane.getTransPlane()[3];
			shader.uploadClipPlane(1);
		}
		
		shader.uploadClipTrans(trans);
		// Starts from {1,1,-1}. Alignment 1 with flip on gives {1,-1,-1} and then {-1,1,1}.
		if(modelAlignment==0)//Y-Left and up
			flip[0] = -flip[0];
		if(modelAlignment==1 || modelAlignment==2)// X-Left and Up, Y-Down
			flip[1] = -flip[1];
		
		if (clipPlane.getFlip()) {
			flip[0] = -flip[0];
			flip[1] = -flip[1];
			flip[2] = -flip[2];
			shader.uploadFlipClip(flip);
		} else {
			shader.uploadFlipClip(flip);
		}
	}
	
	/**
	 * render the cutting plane for the points in 3D
	 * 
	 * @param shaders - PointShaders
	 */
	public void render(PointShaders shaders) {
		float[] trans = {0,0,0};
		
		if (clipPlane.getType() == ClipPlane.Type.None) {
			shaders.uploadClipPlane(-1);
			return;
		} else if (clipPlane.getType() == ClipPlane.Type.XY) {
			trans[2] = -clipPlane.getTransPlane()[3];
			shaders.uploadClipPlane(2);
		} else if (clipPlane.getType() == ClipPlane.Type.YZ) {
			trans[0] = -clipPlane.getTransPlane()[3];
			shaders.uploadClipPlane(0);
		} else if (clipPlane.getType() == ClipPlane.Type.ZX) {
			trans[1] = -clipPlane.getTransPlane()[3];
			shaders.uploadClipPlane(1);
		}
		
		shaders.uploadClipTrans(trans);
		if (clipPlane.getFlip()) {
			shaders.uploadFlipClip(-1.f);
		} else {
			shaders.uploadFlipClip(1.f);
		}
	}
	
	/**
	 * Pass the clipping trans for the capping of plane in the model, as an uniform to Polyline Shader
	 * 
	 * @param shader
	 */
	public void render(PolylineShader shader) {
		float[] trans = {0,0,0};
		float[] flip = {1,1,-1};
		// Alignment is -1 unless properties has at least four entries, as in the ModelShader path.
		int modelAlignment = clipPlane.modelRenderer.cont.properties.size() <= 3 ? -1 : Integer.valueOf(clipPlane.modelRenderer.cont.properties.get(3).second);
	
		if (clipPlane.getType() == ClipPlane.Type.None) {
			shader.uploadClipPlane(-1);
			return;
		} else if (clipPlane.getType() == ClipPlane.Type.XY) {
			trans[2] = -clipPlane.getTransPlane()[3];
			shader.uploadClipPlane(2);
		} else if (clipPlane.getType() == ClipPlane.Type.YZ) {
			trans[0] = -clipPlane.getTransPlane()[3];
			shader.uploadClipPlane(0);
		} else if (clipPlane.getType() == ClipPlane.Type.ZX) {
			trans[1] = -clipPlane.getTransPlane()[3];
			shader.uploadClipPlane(1);
		}
		
		shader.uploadClipTrans(trans);
		if(modelAlignment==0)//Y-Left and up
			flip[0] = -flip[0];
		if(modelAlignment==1 || modelAlignment==2)// X-Left and Up, Y-Down
			flip[1] = -flip[1];
		
		if (clipPlane.getFlip()) {
			flip[0] = -flip[0];
			flip[1] = -flip[1];
			flip[2] = -flip[2];
			shader.uploadFlipClip(flip);
		} else {
			shader.uploadFlipClip(flip);
		}
	}
	
	/**
	 * Render the cutting plane in 3D
	 * 
	 */
	public void render() {
		if (clipPlane.getType() == ClipPlane.Type.None)
			return;

		// Plane Rendered
		planeRenderer.bgShader.use();
		

		planeRenderer.bgShader.uploadMVMatrix(planeRenderer.bgShader._viewUniform, 1, false, clipPlane.camera.getMVMatrix(), 0);
		planeRenderer.bgShader.uploadProjMatrix(planeRenderer.bgShader._projectionUniform, 1, false, clipPlane.camera.getProjectionMatrix(), 0);

		
		// Alpha blending lets the 0.3 alpha of the plane color show the model through it. Depth
		// test and blend are both left disabled afterwards.
		GLES20.glEnable(GLES20.GL_BLEND);
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA,GLES20.GL_ONE_MINUS_SRC_ALPHA);
		GLES20.glEnable(GLES20.GL_DEPTH_TEST);
		
		// Must be undone by resetBGTransform after drawing, otherwise later background draws keep
		// the plane's translation.
		clipPlane.camera.renderer.applyTransform(clipPlane.getTrans(), planeRenderer.bgShader);

		planeRenderer.render(clipPlane.getGLMesh());
		
		clipPlane.camera.renderer.resetBGTransform(planeRenderer.bgShader);

		GLES20.glDisable(GLES20.GL_DEPTH_TEST);
		GLES20.glDisable(GLES20.GL_BLEND);
		
		
	}
	
	/**
	 * Render the cutting plane polylines
	 * 
	 * @param shader
	 */
	public void renderPolylines(PolylineShader shader) {
		if (clipPlane.getType() == ClipPlane.Type.None)
			return;
		
		GLES20.glEnable(GLES20.GL_DEPTH_TEST);
		
		shader.use();
		clipPlane.camera.renderer.uploadMVPMatrix(shader);
	    clipPlane.camera.renderer.applyTransform(clipPlane.getTrans(),shader,clipPlane.camera.getMVMatrix());
	    
	    float[] color = {1.f,0.f,0.f,1.f};
	    shader.uploadColor(color);
	    
	    PolylineRenderer.renderClipPlanePolylines(shader,clipPlane.getGlPolyline(), clipPlane);

	    
		// Depth test is left disabled after the polylines.
		GLES20.glDisable(GLES20.GL_DEPTH_TEST);
		
	}
	
	public void render(PointShader shader) {
		float[] trans = {0,0,0};
		if (clipPlane.getType() == ClipPlane.Type.None) {
			shader.uploadClipPlane(-1);
			return;
		} else if (clipPlane.getType() == ClipPlane.Type.XY) {
			trans[2] = -clipPlane.getTransPlane()[3];
			shader.uploadClipPlane(2);
		} else if (clipPlane.getType() == ClipPlane.Type.YZ) {
			trans[0] = -clipPlane.getTransPlane()[3];
			shader.uploadClipPlane(0);
		} else if (clipPlane.getType() == ClipPlane.Type.ZX) {
			trans[1] = -clipPlane.getTransPlane()[3];
			shader.uploadClipPlane(1);
		}
		
		shader.uploadClipTrans(trans);
		if (clipPlane.getFlip()) {
			shader.uploadFlipClip(-1.f);
		} else {
			shader.uploadFlipClip(1.f);
		}
	}
	
	/**
	 * Render the capping of clip images in the model
	 */
	public void renderCapping() {
	
		// Plane Rendered
		planeRenderer.bgShader.use();

		planeRenderer.bgShader.uploadMVMatrix(planeRenderer.bgShader._viewUniform, 1, false, clipPlane.camera.getMVMatrix(), 0);
			
		planeRenderer.bgShader.uploadProjMatrix(planeRenderer.bgShader._projectionUniform, 1, false, clipPlane.camera.getProjectionMatrix(), 0);
		
		GLES20.glEnable(GLES20.GL_BLEND);
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA,GLES20.GL_ONE_MINUS_SRC_ALPHA);
		GLES20.glEnable(GLES20.GL_DEPTH_TEST);
		
		clipPlane.camera.renderer.applyTransform(clipPlane.getTrans(), planeRenderer.bgShader);

		planeRenderer.render(clipPlane.getCappingGLMesh());
		
		clipPlane.camera.renderer.resetBGTransform(planeRenderer.bgShader);

		GLES20.glDisable(GLES20.GL_DEPTH_TEST);
		GLES20.glDisable(GLES20.GL_BLEND);
	}

	/**
	 * Render the plane with a geometric shader to show it is a surface + the polylines as a profile of the plane
	 * 
	 * @param shader
	 *            - line shader
	 */
	public void renderPlaneProfile(PolylineShader shader) {
		if (clipPlane.getType() == ClipPlane.Type.None)
			return;
		// Plane Rendered
		planeRenderer.bgShader.use();
		

		planeRenderer.bgShader.uploadMVMatrix(planeRenderer.bgShader._viewUniform, 1, false, clipPlane.camera.getMVMatrix(), 0);
		planeRenderer.bgShader.uploadProjMatrix(planeRenderer.bgShader._projectionUniform, 1, false, clipPlane.camera.getProjectionMatrix(), 0);

		
		GLES20.glEnable(GLES20.GL_BLEND);
		GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA,GLES20.GL_ONE_MINUS_SRC_ALPHA);
		GLES20.glEnable(GLES20.GL_DEPTH_TEST);
		
		clipPlane.camera.renderer.applyTransform(clipPlane.getTrans(), planeRenderer.bgShader);

		planeRenderer.render(clipPlane.getGLMesh());
		
		clipPlane.camera.renderer.resetBGTransform(planeRenderer.bgShader);

		GLES20.glDisable(GLES20.GL_DEPTH_TEST);
		GLES20.glDisable(GLES20.GL_BLEND);
		
	  // Depth test is re-enabled for the profile lines and left enabled on return, unlike the
	  // other render methods.
	  GLES20.glEnable(GLES20.GL_DEPTH_TEST);
	  shader.use();
	  shader.uploadColor(new float[] {0.f,0.f,0.f,1.f});
 	  clipPlane.camera.renderer.uploadMVPMatrix(shader);

		// Must run before compute so the drawn profile comes from the current transPlane only.
		NativeAPIs.resetProfileData();

	  // Compute and Render Profile - Plane Clipping
		  clipPlane.clipProfileComputer.compute(clipPlane.getTransPlane());
	  clipPlane.clipProfileComputer.clipProfileRenderer.render(shader);
	}
}
