/*
 * Decides whether one polyline may be drawn, draws it under its node's world transform, and
 * forwards edge and circle picking to PolylineRenderer. The polyline's type code chooses which
 * per-polyline flag list in the container grants permission.
 */
package com.melrilix.opengl;

import android.util.Pair;

public class ModelPlPairRenderer {
    private ModelRenderer modelRenderer;


    /**
     * Constructor
     *
     * @param modelRenderer ModelRenderer
     */
    public ModelPlPairRenderer(ModelRenderer modelRenderer) {
        this.modelRenderer = modelRenderer;
    }

    /**
     * Check that a given index within the polylines array is allowed to be added to the current renderer
     * The ability to render a pair is determined by the type of elements
     *
     * @param index int
     * @return boolean
     */
    public boolean canRenderPair(int index) {
        Boolean canRender = false;
        try {
            // Type 32768 reads the edges list, 128 the curves list and 8388608 the pmis list, each
            // at the same index; any other type code is refused.
            if (modelRenderer.cont.polylineTypes.get(index) == 32768) {
                canRender = modelRenderer.cont.edges.get(index);
            } else if (modelRenderer.cont.polylineTypes.get(index) == 128) {
                canRender = modelRenderer.cont.curves.get(index);
            } else if (modelRenderer.cont.polylineTypes.get(index) == 8388608) {
                canRender = modelRenderer.cont.pmis.get(index);
            } else {
                return false;
            }
            return canRender;
        } catch (Exception e) {
            e.printStackTrace();
            return canRender;
        }
    }


    /**
     * Pair first is a polyline index and second a node index; pairs whose node has no world
     * transform are skipped entirely. The transform is applied only when mvMatrix is non-null, and
     * it is applied through plShader.
     */
    public void renderPair(PolylineShader shader, Pair<Integer, Integer> plNodePair, float[] mvMatrix) {
        if (plNodePair.second < modelRenderer.postProcessor.worldTransforms.size()) {
            float[] worldTransform = modelRenderer.postProcessor.worldTransforms.get(plNodePair.second);

            if (mvMatrix != null)
                modelRenderer._camera.renderer.applyTransform(worldTransform, modelRenderer.plShader, mvMatrix);

            if (canRenderPair(plNodePair.first))
                PolylineRenderer.render(shader, modelRenderer.compiler.glPolylines.get(plNodePair.first));
        }
    }

    /**
     * Exceptions from circle picking are discarded, so a failure just draws nothing.
     */
    public void renderCircleForPicking(PolylineShader shader, float[] mvMatrix) {
        try {
            PolylineRenderer.renderCircleForPicking(shader, modelRenderer, mvMatrix);
        } catch (Exception e) { }

    }

    /**
     * As with circles, any exception leaves nothing drawn.
     */
    public void renderEdgesForPicking(PolylineShader shader, float[] mvMatrix) {
        try {
            PolylineRenderer.renderEdgesForPicking(shader, modelRenderer, mvMatrix);
        } catch (Exception e) { }
    }
}
