/*
 * Draws the model's polylines, either all at once through the GL10 material path or per material
 * through the polyline shader, and prepares that shader for edge and circle picking. Per-pair
 * visibility and type checks are delegated to ModelPlPairRenderer, and colours come from the
 * container's unique polyline materials.
 */
package com.melrilix.opengl;

import android.util.Pair;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class ModelPlRenderer {
    private ModelRenderer modelRenderer;

    /**
     * Material for rendering polylines
     */
    private float[] plMat = {
            0.0f, 0.0f, 0.0f, 1.0f,
            0.0f, 0.0f, 0.0f, 1.0f,
            0.0f, 0.0f, 0.0f, 1.0f,
            0.0f, 0.0f, 0.0f, 1.0f,
            30.0f};

    private ModelPlPairRenderer modelPlPairRenderer;

    /**
     * Constructor
     */
    public ModelPlRenderer(ModelRenderer modelRenderer) {
        this.modelRenderer = modelRenderer;

        modelPlPairRenderer = new ModelPlPairRenderer(modelRenderer);
    }

    /**
     * Draws every polyline j with the world transform of the node that polylineNodeMap gives for
     * j, with no visibility or type filtering; polylineNodeMap and worldTransforms need entries
     * for every polyline.
     */
    public void renderOldPolylines(GL10 gl) {

        MatRenderer.render(gl, plMat);

        float[] mvMatrix = modelRenderer._camera.getMVMatrix();

        for (int j = 0; j < modelRenderer.cont.polylines.size(); j++) {

            float[] worldTransform = modelRenderer.postProcessor.worldTransforms.get(modelRenderer.postProcessor.polylineNodeMap.get(j));

            modelRenderer._camera.renderer.applyTransform(worldTransform, modelRenderer.plShader, mvMatrix);

            PolylineRenderer.render(modelRenderer.plShader, modelRenderer.compiler.glPolylines.get(j));
        }
    }


    /**
     * For each material index i that has a colour in unqPlMaterials, uploads that colour once and
     * draws its visible (polyline, node) pairs. Materials without a colour are skipped together
     * with all their polylines.
     */
    public void renderPolylines(float[] mvMatrix) {
        modelRenderer.plShader.use();

        modelRenderer._camera.renderer.uploadMVPMatrix(modelRenderer.plShader);

        for (int i = 0; i < modelRenderer.cont.matPartPlPairMap.size(); i++) {
            if (modelRenderer.cont.unqPlMaterials.size() > 0 && modelRenderer.cont.unqPlMaterials.size() > i) {
                float[] materialColor = modelRenderer.cont.unqPlMaterials.get(i);

                modelRenderer.plShader.uploadColor(materialColor);

                ArrayList<Pair<Integer, Integer>> plList = modelRenderer.cont.matPartPlPairMap.get(i);

                for (int j = 0; j < plList.size(); j++) {
                    if (modelRenderer.nodeVisibility != null && modelRenderer.nodeVisibility.size() > 0) {
                        if (!modelRenderer.nodeVisibility.get(plList.get(j).second))
                            continue;
                    }
                    modelPlPairRenderer.renderPair(modelRenderer.plShader, plList.get(j), mvMatrix);
                }
            }
        }
    }

    /**
     * Both picking methods select plShader and upload the MVP matrix before delegating, because
     * the pair renderer draws with that shader.
     */
    public void renderCirclesForPicking(float[] mvMatrix) {
        modelRenderer.plShader.use();

        modelRenderer._camera.renderer.uploadMVPMatrix(modelRenderer.plShader);

        modelPlPairRenderer.renderCircleForPicking(modelRenderer.plShader, mvMatrix);
    }

    public void renderEdgesForPicking(float[] mvMatrix) {
        modelRenderer.plShader.use();

        modelRenderer._camera.renderer.uploadMVPMatrix(modelRenderer.plShader);

        modelPlPairRenderer.renderEdgesForPicking(modelRenderer.plShader, mvMatrix);
    }
}
