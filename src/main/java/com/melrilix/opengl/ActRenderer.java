/*
 * Draws one frame: it clears the buffers, draws the background, then loads the camera matrices and
 * lights into the model shader. After that it draws the model either directly or, when a clip
 * plane is active, after a stencil pass that caps the cut surface, followed by the plane profile
 * and polylines. The model renderer, clip plane and temp polyline all share the one camera
 * instance. setupShaders must run with a current GL context before render.
 */
package com.melrilix.opengl;

import android.opengl.GLES20;

import com.melrilix.data.Camera;
import com.melrilix.utils.ShaderUtils;

import javax.microedition.khronos.opengles.GL10;

public class ActRenderer {

    public BGRenderer bgRenderer = new BGRenderer();
    public LightRenderer lightRenderer = new LightRenderer();
    public Camera camera = new Camera();
    /**
     * Field initializers run in declaration order, so camera must stay above this line; otherwise
     * the model renderer would receive null.
     */
    public ModelRenderer modelRenderer = new ModelRenderer(camera);

    public RenderFullState renderFullState = new RenderFullState();
    public ClipPlane clipPlane = new ClipPlane(camera, modelRenderer);
    public TempPolyline tempPolyline = new TempPolyline(camera);
    public static boolean isRenderingComplete = false;
    public void setupShaders() {
        bgRenderer.setUpShaders();
        this.modelRenderer.setupShaders();
        this.clipPlane.renderer.planeRenderer.setUpShaders();
    }

    public void render(GL10 gl) {

        backgroundRendering(gl);
        modelRenderer.modelShader.use();
        this.camera.renderer.uploadMVPMatrix(modelRenderer.modelShader);
        lightRenderer.renderwithShader(modelRenderer.modelShader);
        clipPlane.renderer.render(modelRenderer.modelShader);
        // Stencil capping: with depth testing off, every back face increments the stencil and
        // every front face decrements it, so a pixel ends up nonzero where more back faces than
        // front faces were drawn.
        if (clipPlane.getType() != ClipPlane.Type.None) {
            GLES20.glClearStencil(0);

            GLES20.glClear(GLES20.GL_STENCIL_BUFFER_BIT);

            GLES20.glDisable(GLES20.GL_DEPTH_TEST);

            GLES20.glEnable(GLES20.GL_STENCIL_TEST);

            GLES20.glEnable(GLES20.GL_CULL_FACE);

            GLES20.glCullFace(GLES20.GL_FRONT);

            // GL_ALWAYS with a mask of 0 lets every fragment pass, so only the stencil op below
            // changes the buffer.
            GLES20.glStencilFunc(GLES20.GL_ALWAYS, 0, 0);

            // The third op applies when the depth test passes, which is always the case while
            // depth testing is disabled.
            GLES20.glStencilOp(GLES20.GL_KEEP, GLES20.GL_KEEP, GLES20.GL_INCR);

            modelRenderer.modelShader.use();
            modelRenderer._camera.renderer.uploadMVPMatrix(this.modelRenderer.modelShader);
            this.modelRenderer.renderCapping(gl,renderFullState);

            GLES20.glCullFace(GLES20.GL_BACK);

            GLES20.glStencilOp(GLES20.GL_KEEP, GLES20.GL_KEEP, GLES20.GL_DECR);

            modelRenderer.modelShader.use();
            modelRenderer._camera.renderer.uploadMVPMatrix(this.modelRenderer.modelShader);
            this.modelRenderer.renderCapping(gl,renderFullState);

            // Depth testing comes back on before the cap is drawn, so the cap is hidden behind
            // nearer geometry.
            GLES20.glEnable(GLES20.GL_DEPTH_TEST);

            GLES20.glDisable(GLES20.GL_CULL_FACE);

            // A mask of -1 compares all stencil bits, so the cap is drawn only on pixels whose
            // count is not 0.
            GLES20.glStencilFunc(GLES20.GL_NOTEQUAL, 0, -1);

            this.clipPlane.renderer.renderCapping();

            // Stenciling is turned off first so the full model is not masked by the cap counts.
            GLES20.glDisable(GLES20.GL_STENCIL_TEST);

            this.renderModel(gl);

            this.clipPlane.renderer.renderPlaneProfile(modelRenderer.plShader);
            this.clipPlane.renderer.renderPolylines(modelRenderer.plShader);
        } else {
            this.renderModel(gl);
        }
    }

    private void renderModel(GL10 gl) {

        this.modelRenderer.modelShader.use();
        this.modelRenderer._camera.renderer.uploadMVPMatrix(this.modelRenderer.modelShader);

        this.modelRenderer.render(gl,renderFullState);
        if(tempPolyline.isShowHole()){
            this.tempPolyline.renderer.renderPolylines(this.modelRenderer.plShader, this.tempPolyline);
        }
    }

    private void backgroundRendering(GL10 gl){
        this.isRenderingComplete = false;
        // Clears the stencil buffer as well, so each frame starts with a zero count.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT | GLES20.GL_STENCIL_BUFFER_BIT);
        ShaderUtils.use(bgRenderer.bgShader._programHandle);
        bgRenderer.render(gl);
    }

    public void clearCompiledData() {
        bgRenderer.clearCompiledData();
        clipPlane.clearCompiledData();
        modelRenderer.clearCompiledData();
    }
    public void updateCameraBoundingBox (){

        // Only the first bounding box is used; an empty list leaves the camera unchanged.
        if (this.modelRenderer.cont.bboxes.size() > 0) {
            this.camera.updateBBox(this.modelRenderer.cont.bboxes.get(0));

        }
    }
    /**
     * Restores camera orientation, node visibility, all materials and the clip plane in a single
     * call.
     */
    public void resetView() {
        this.camera.resetOrientation();
        this.modelRenderer.resetNodeVisibility(0, true);
        this.modelRenderer.matShowHide.showAllMaterials();
        this.clipPlane.reset();
    }
}
