/*
 * Draws a model's meshes material by material for the colour, shadow and picking passes. It uses
 * the Container, shaders, visibility lists and matrices held by the owning ModelRenderer.
 * postDataProcess must run after the container is compiled: it fills the per-material transparency
 * map that the colour and shadow passes read, and has the pair renderer compile its box polylines.
 * Each pass walks matGeomPartPairMap, skips hidden materials and nodes, and hands each (index,
 * node) pair to ModelMeshPairRenderer. Every pass stops early when state.interactive changes from
 * the value it had when the pass began.
 */
package com.melrilix.opengl;

import android.opengl.GLES20;
import android.os.SystemClock;
import android.util.Pair;

import com.melrilix.measurement.Color;
import com.melrilix.measurement.Entity;
import com.melrilix.measurement.PickingEncoder;
import com.melrilix.parser.MaterialTransparencyComputer;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class ModelMeshRenderer {
    /**
     * Per-material transparency flags, indexed like materials and matGeomPartPairMap, filled by
     * postDataProcess.
     */
    private MaterialTransparencyComputer matTransComputer;
    private ModelRenderer modelRenderer;

    private ModelMeshPairRenderer modelMeshPairRenderer;

    /**
     * Constructor
     *
     * @param modelRenderer ModelRenderer
     */
    public ModelMeshRenderer(ModelRenderer modelRenderer) {
        this.modelRenderer = modelRenderer;
        matTransComputer = new MaterialTransparencyComputer();
        modelMeshPairRenderer = new ModelMeshPairRenderer(modelRenderer);
    }

    /**
     * Called from ModelRenderer.compile after the container is post-processed and compiled, so
     * transparency is computed from the final materials.
     */
    public void postDataProcess(GL10 gl) {
        matTransComputer.compute(modelRenderer.cont.materials);
        modelMeshPairRenderer.compileBoxPolyline(gl);
    }

    /**
     * Draws only materials whose transparency flag equals isTransparent. ModelRenderer calls it
     * twice, with false and then with true once blending is on, so opaque geometry is already in
     * the depth buffer when transparent geometry blends over it.
     */
    public void renderWithTransparency(GL10 gl, boolean isTransparent, RenderFullState state) {
        long startTime = SystemClock.uptimeMillis();
        boolean renderBoxPolyLine;
        // Snapshot of the interactive flag; if state.interactive differs later, the mesh loop
        // stops and the method returns after the current material, so the rest of the pass is
        // abandoned.
        boolean original_state = state.interactive;
        // The 100 ms clock starts once per call; for example, if the first three materials take
        // 120 ms together, the fourth and every later material get renderBoxPolyLine true.
        for (int i = 0; i < modelRenderer.cont.matGeomPartPairMap.size(); i++) {

            // set "renderBoxPolyLine" to "true" if we've been drawing for
            // more than 100 msecs
            if (SystemClock.uptimeMillis() - startTime > 100)
                renderBoxPolyLine = true;
            else
                renderBoxPolyLine = false;

            // With no transparency map (null or empty) every material counts as opaque, so it is
            // drawn only in the isTransparent == false pass.
            boolean isPartTransparent = false;
            if (matTransComputer.matTransparencyMap != null && matTransComputer.matTransparencyMap.size() > 0)
                isPartTransparent = matTransComputer.matTransparencyMap.get(i);

            if (isPartTransparent == isTransparent && modelRenderer.matShowHide.showMat(i)) {

                // The texture flag is cleared for every material, and TextureRenderer is called
                // only when matTexMap has an entry at this material index.
                modelRenderer.modelShader.uploadTextureFlag(0f);
                if (modelRenderer.cont.matTexMap.size() > i)
                    TextureRenderer.render(i, modelRenderer.modelShader);

                MatRenderer.renderUsingShader(modelRenderer.cont.materials.get(i), modelRenderer.modelShader);
                // Cleared per material so the pair renderer starts each material's meshes from the
                // same state.
                modelMeshPairRenderer.lastMatHighlight = false;
                modelMeshPairRenderer.lastMatTransparent = false;
                modelMeshPairRenderer.lastNodeColored = false;

                ArrayList<Pair<Integer, Integer>> meshList = modelRenderer.cont.matGeomPartPairMap.get(i);//Each mat may have different meshes

                for (int m = 0; m < meshList.size() && (original_state == state.interactive); m++) {

                    // The pair's second value is a node index; an absent or empty visibility list
                    // means every node is drawn.
                    if (modelRenderer.nodeVisibility != null && modelRenderer.nodeVisibility.size() > 0) {
                        if (!modelRenderer.nodeVisibility.get(meshList.get(m).second))
                            continue;
                    }
                    // Meshes are drawn only when a material colour exists at this index.
                    if (modelRenderer.cont.materials.size() > i) {
                        float[] selectedMaterialColor = modelRenderer.cont.materials.get(i);

                        if (modelRenderer.vrMode)
                            modelMeshPairRenderer.renderPairForVR(gl, meshList.get(m), selectedMaterialColor, renderBoxPolyLine, original_state, modelRenderer.modelViewMatrix);
                        else
                            modelMeshPairRenderer.renderPair(gl, meshList.get(m), selectedMaterialColor, renderBoxPolyLine, original_state, modelRenderer.modelViewMatrix);
                    }
                }

                if ((original_state != state.interactive))
                    return;

                // Restores the shader's model-view transform after the per-mesh transforms applied
                // for this material.
                modelRenderer._camera.renderer.resetTransform(modelRenderer.modelShader, modelRenderer.modelViewMatrix);
            }
        }
    }

    /**
     * Shadow variant with the same material, visibility and interactive filtering as
     * renderWithTransparency, but without texture setup, VR drawing or the transform reset after
     * each material.
     */
    public void renderShadowWithTransparency(GL10 gl, boolean isTransparent, RenderFullState state) {
        boolean renderBoxPolyLine;

        long startTime = SystemClock.uptimeMillis();

        boolean original_state = state.interactive;

        for (int i = 0; i < modelRenderer.cont.matGeomPartPairMap.size(); i++) {


            // set "renderBoxPolyLine" to "true" if we've been drawing for
            // more than 100 msecs
            if (SystemClock.uptimeMillis() - startTime > 100)
                renderBoxPolyLine = true;
            else
                renderBoxPolyLine = false;

            boolean isPartTransparent = matTransComputer.matTransparencyMap.get(i);
            if (isPartTransparent == isTransparent && modelRenderer.matShowHide.showMat(i)) {

                MatRenderer.renderUsingShader(modelRenderer.cont.materials.get(i), modelRenderer.modelShader);

                modelMeshPairRenderer.lastMatHighlight = false;
                ArrayList<Pair<Integer, Integer>> meshList = modelRenderer.cont.matGeomPartPairMap.get(i);//Each mat may have different meshes

                for (int m = 0; m < meshList.size() && original_state == state.interactive; m++) {
                    if (modelRenderer.nodeVisibility != null && modelRenderer.nodeVisibility.size() > 0) {
                        if (!modelRenderer.nodeVisibility.get(meshList.get(m).second))
                            continue;
                    }
                    float[] selectedMaterialColor = modelRenderer.cont.materials.get(i);

                    modelMeshPairRenderer.renderPair(gl, meshList.get(m), selectedMaterialColor, renderBoxPolyLine, original_state, modelRenderer.modelViewMatrix);
                }

                if ((original_state != state.interactive))
                    return;
            }
        }
    }

    /**
     * Picking pass: each visible mesh is drawn in a flat colour that encodes its node index, so a
     * pixel read back can be mapped to a node. Transparency is not considered here.
     */
    public void pickRender(RenderFullState state) {

        boolean original_state = state.interactive;
        for (int i = 0; i < modelRenderer.cont.matGeomPartPairMap.size(); i++) {


            if (modelRenderer.matShowHide.showMat(i)) {

                ArrayList<Pair<Integer, Integer>> meshList = modelRenderer.cont.matGeomPartPairMap.get(i);//Each mat may have different meshes

                for (int m = 0; m < meshList.size(); m++){

                    float[] color =new float[4];

                    // Node indices outside nodeHierarchy fall back to 0.
                    int nodeID = (meshList.get(m).second < modelRenderer.cont.nodeHierarchy.size()) ? meshList.get(m).second : 0;

                    Color c = new PickingEncoder().encode(Entity.EntityTypes.NODE, nodeID); // encode the node index

                    // Encoder channels are scaled from 0–255 to the shader's 0–1 range, so 255
                    // becomes 1.0 and 0 stays 0.0.
                    color[0] = c.getR() / 255.0f;
                    color[1] = c.getG() / 255.0f;
                    color[2] = c.getB() / 255.0f;
                    color[3] = c.getA() / 255.0f;

                    modelRenderer.pickShader.uploadPickColor(color);
                    modelMeshPairRenderer.lastMatHighlight = false;

                    // The pick colour is uploaded before this interactive check and before the
                    // visibility test.
                    if (original_state != state.interactive)
                        break;


                    if (modelRenderer.nodeVisibility != null && modelRenderer.nodeVisibility.size() > 0) {
                        if (!modelRenderer.nodeVisibility.get(meshList.get(m).second))
                            continue;
                    }
                    float[] selectedMaterialColor = modelRenderer.cont.materials.get(i);

                    // false is passed for the box-polyline flag, so picking never takes the timed
                    // switch.
                    modelMeshPairRenderer.renderPairForPicking(meshList.get(m), selectedMaterialColor, false,
                            original_state, modelRenderer.modelViewMatrix);
                }
                if ((original_state != state.interactive))
                    return;
            }
        }

    }

    /**
     * Uploads the camera MVP matrix to the point shader, draws the points, and leaves depth
     * testing disabled afterwards.
     */
    public void pointPickRender() {
        modelRenderer._camera.renderer.uploadMVPMatrix(modelRenderer.pointShader);
        PointRenderer.renderPoints(modelRenderer.pointShader, modelRenderer);

        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
    }
}
