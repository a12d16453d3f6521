/*
 * Draws one scene entry given as a pair: first is the mesh index and second is the node index. It
 * applies the node's world transform, picks a material from the per-node colour, highlight and
 * transparency lists, then draws either the mesh or its bounding-box polyline. The boolean fields
 * remember which special material the previous call uploaded, so a following plain node can
 * restore its own material. Results therefore depend on the order of calls on one instance.
 * Separate entry points serve the normal, VR and picking passes.
 */
package com.melrilix.opengl;

import android.opengl.GLES20;
import android.util.Pair;

import com.melrilix.parser.MeshParser;
import com.melrilix.utils.MathUtils;

import javax.microedition.khronos.opengles.GL10;

public class ModelMeshPairRenderer {

    private ModelRenderer modelRenderer;
    private BoxPolylineCompiler boxPlCompiler;
    private MeshParser meshParser;
    /**
     * Materials use MatRenderer's 17-float layout: index 7 is the diffuse alpha that the shader
     * receives as transparency, and index 16 is shininess.
     */
    private float[] highlightMaterial = {1, 0.5f, 0, 1, 1, 0.5f, 0, 1, 1, 0.5f, 0, 1, 1, 0.5f, 0, 1, 30};
    /**
     * This is a scratch array that is refilled before each use, with index 7 then set to 0.25 for
     * a see-through result.
     */
    private float[] TransparentMaterial = {0, 0, 0, 0, 0, 0, 0, 0.25f, 0, 0, 0, 0, 0, 0, 0, 0, 30};
    /**
     * Set when the previous call switched to the highlight or transparent material, so that a
     * later plain node can put its own material back.
     */
    boolean lastMatHighlight;
    boolean lastMatTransparent;
    private float[] ColorNodeMaterial = {0, 0, 0, 0, 0, 0, 0, 0.25f, 0, 0, 0, 0, 0, 0, 0, 0, 30};
    boolean lastNodeColored;

    public ModelMeshPairRenderer(ModelRenderer modelRenderer) {
        this.modelRenderer = modelRenderer;
        boxPlCompiler = new BoxPolylineCompiler();
        meshParser = new MeshParser();
    }

    /**
     * Must run after the post-processor has produced boxPolylines, because the render methods read
     * boxPlCompiler.glPolylines by node index.
     */
    public void compileBoxPolyline(GL10 gl) {
        boxPlCompiler.compile(gl, modelRenderer.postProcessor.boxPolylines);
    }

    // Mesh type 8388608 is never rendered; types 32768 and 128 always are
    private boolean canMeshRender(Pair<Integer, Integer> pair) {
        // Mesh indexes past the end of meshTypes always render; for any other type, the
        // container's per-mesh flag decides.
        if (modelRenderer.cont.meshTypes.size() > pair.first)
            if (modelRenderer.cont.meshTypes.get(pair.first).intValue() == 8388608)
                return (false);
            else if (modelRenderer.cont.meshTypes.get(pair.first).intValue() == 32768 || modelRenderer.cont.meshTypes.get(pair.first).intValue() == 128)
                return (true);
            else {
                return (modelRenderer.cont.meshes.get(pair.first));
            }
        return true;
    }

    public void renderPair(GL10 gl, Pair<Integer, Integer> pair, float[] mat, boolean boundingBox, boolean polylines, float[] mvMatrix)
    {
        // Nodes without a world transform, and calls with no model-view matrix, draw nothing.
        if (pair.second < modelRenderer.postProcessor.worldTransforms.size() && mvMatrix != null) {
            float[] worldTransformMatrix = modelRenderer.postProcessor.worldTransforms.get(pair.second);
            // Applies the node's world transform, together with mvMatrix, to the model shader
            // before any material or draw call.
            modelRenderer._camera.renderer.applyTransform(worldTransformMatrix, modelRenderer.modelShader, mvMatrix);

            // if node is colored render node color only once enabled
            if ((null != modelRenderer.coloredNodesList) && (modelRenderer.coloredNodesList.size() > 0) && (modelRenderer.coloredNodesList.get(pair.second))) {
                (new MathUtils()).copyData(mat, ColorNodeMaterial);
                float[] colorNode = modelRenderer.coloredNodesData.get(pair.second);
                // Indexes 4 to 6 hold the diffuse RGB, so only the diffuse colour takes the node's
                // colour.
                ColorNodeMaterial[4] = colorNode[0];
                ColorNodeMaterial[5] = colorNode[1];
                ColorNodeMaterial[6] = colorNode[2];
                MatRenderer.renderUsingShader(ColorNodeMaterial, modelRenderer.modelShader);
                lastNodeColored = true;
            } else if (lastNodeColored) {
                // A plain node after a coloured one gets its plain material back.
                MatRenderer.renderUsingShader(mat, modelRenderer.modelShader);
                lastNodeColored = false;
            }

            // render highlighted nodes
            if ((null != modelRenderer.highlightedNodesList) && (modelRenderer.highlightedNodesList.size() > 0)) {
                // This step follows the colour step, so for a node in both lists the highlight
                // material is uploaded last. With a non-empty list, every node gets either
                // highlight or mat.
                if (modelRenderer.highlightedNodesList.get(pair.second)) {
                    MatRenderer.renderUsingShader(highlightMaterial, modelRenderer.modelShader);
                    lastMatHighlight = true;
                } else {
                    MatRenderer.renderUsingShader(mat, modelRenderer.modelShader);
                }
            }

            // render transparent nodes
            if ((null != modelRenderer.transparentNodesList) && (modelRenderer.transparentNodesList.size() > 0)) {
                if (modelRenderer.transparentNodesList.get(pair.second)) {
                    // Standard alpha blending: the incoming colour is weighted by its alpha and
                    // what is already drawn by one minus that alpha. This method never disables
                    // blending again.
                    GLES20.glEnable(GLES20.GL_BLEND);
                    GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
                    // A coloured node bases its transparent material on the colour material, so it
                    // stays tinted; the flag is cleared because the colour material is no longer
                    // current.
                    if (lastNodeColored) {
                        (new MathUtils()).copyData(ColorNodeMaterial, TransparentMaterial);
                        lastNodeColored = false;
                    } else {
                        (new MathUtils()).copyData(mat, TransparentMaterial);
                    }
                    // The alpha at index 7 is forced to 0.25, whatever the source material held.
                    TransparentMaterial[7] = 0.25f;
                    MatRenderer.renderUsingShader(TransparentMaterial, modelRenderer.modelShader);
                    lastMatTransparent = true;
                    lastMatHighlight = false;
                } else {
                    // The flags are checked in order for a non-transparent node: coloured with
                    // highlight re-uploads highlight, coloured alone re-uploads the colour
                    // material, then highlight, and a previous transparent node leads to restoring
                    // mat.
                    if (lastNodeColored) {
                        if (lastMatHighlight) {
                            MatRenderer.renderUsingShader(highlightMaterial, modelRenderer.modelShader);
                            lastMatHighlight = false;
                        } else {
                            MatRenderer.renderUsingShader(ColorNodeMaterial, modelRenderer.modelShader);
                            lastNodeColored = false;
                        }
                    } else if (lastMatHighlight) {
                        MatRenderer.renderUsingShader(highlightMaterial, modelRenderer.modelShader);
                        lastMatHighlight = false;
                    } else if (lastMatTransparent) {
                        MatRenderer.renderUsingShader(mat, modelRenderer.modelShader);
                        lastMatTransparent = false;
                    }
                }
            }

            // With both flags set, the bounding-box polyline replaces the mesh; it is drawn in
            // black with the polyline shader after that shader gets its own MVP and node
            // transform.
            if (boundingBox && polylines) {
                modelRenderer.plShader.use();
                modelRenderer._camera.renderer.uploadMVPMatrix(modelRenderer.plShader);
                modelRenderer._camera.renderer.applyTransform(worldTransformMatrix, modelRenderer.plShader, mvMatrix);
                modelRenderer.plShader.uploadColor(new float[]{0, 0, 0});
                PolylineRenderer.render(modelRenderer.plShader, boxPlCompiler.glPolylines.get(pair.second));
            } else if (modelRenderer.compiler.glMeshes.size() > 0) {
                // A mesh without native buffer data falls back to its node's box polyline when
                // polylines are on; otherwise the mesh is drawn only if canMeshRender allows it.
                if (polylines && !modelRenderer.compiler.glMeshes.get(pair.first).hasBufferData) {
                    GLES20.glUseProgram(modelRenderer.plShader._programHandle);
                    modelRenderer._camera.renderer.uploadMVPMatrix(modelRenderer.plShader);
                    modelRenderer._camera.renderer.applyTransform(worldTransformMatrix, modelRenderer.plShader, mvMatrix);
                    modelRenderer.plShader.uploadColor(new float[]{0, 0, 0});
                    PolylineRenderer.render(modelRenderer.plShader, boxPlCompiler.glPolylines.get(pair.second));
                } else if (canMeshRender(pair)) {
                    MeshRenderer.renderUsingShader(modelRenderer.compiler.glMeshes.get(pair.first), pair.first, meshParser, modelRenderer.modelShader);
                }

            }
        }
    }

    /**
     * Skips material selection, polylines and the canMeshRender check, and draws the mesh with the
     * model shader.
     */
    public void renderPairForVR(GL10 gl, Pair<Integer, Integer> pair, float[] mat, boolean boundingBox, boolean polylines, float[] mvMatrix) {
        float[] worldTransformMatrix = modelRenderer.postProcessor.worldTransforms.get(pair.second);
        modelRenderer._camera.renderer.applyTransform(worldTransformMatrix, modelRenderer.modelShader, mvMatrix);
        MeshRenderer.renderUsingShader(modelRenderer.compiler.glMeshes.get(pair.first), pair.first, meshParser, modelRenderer.modelShader);
    }

    /**
     * Picking variant: it draws meshes with the pick shader and, unlike renderPair, ignores the
     * colour and transparency lists and canMeshRender.
     */
    void renderPairForPicking(Pair<Integer, Integer> pair, float[] mat, boolean boundingBox, boolean polylines, float[] mvMatrix)
    {
        if (pair.second < modelRenderer.postProcessor.worldTransforms.size()) {
            if ((null != modelRenderer.highlightedNodesList) && (modelRenderer.highlightedNodesList.size() > 0)) {
                // Unlike renderPair, a plain node restores mat only when the previous call
                // highlighted.
                if (modelRenderer.highlightedNodesList.get(pair.second)) {
                    MatRenderer.renderUsingShader(highlightMaterial, modelRenderer.modelShader);
                    lastMatHighlight = true;
                } else if (lastMatHighlight) {
                    MatRenderer.renderUsingShader(mat, modelRenderer.modelShader);
                    lastMatHighlight = false;
                }
            }

            float[] worldTransformMatrix = modelRenderer.postProcessor.worldTransforms.get(pair.second);
            // The pickShader overload takes no model-view matrix.
            modelRenderer._camera.renderer.applyTransform(worldTransformMatrix, modelRenderer.pickShader);

            // Draw the bounding box polyline when requested or when the mesh has no buffer data
            if (boundingBox && polylines) {
                modelRenderer.plShader.use();
                modelRenderer._camera.renderer.uploadMVPMatrix(modelRenderer.plShader);
                modelRenderer._camera.renderer.applyTransform(worldTransformMatrix, modelRenderer.plShader, mvMatrix);
                modelRenderer.plShader.uploadColor(new float[]{0, 0, 0});
                PolylineRenderer.render(modelRenderer.plShader, boxPlCompiler.glPolylines.get(pair.second));
            } else if (polylines && !modelRenderer.compiler.glMeshes.get(pair.first).hasBufferData) {
                GLES20.glUseProgram(modelRenderer.plShader._programHandle);
                modelRenderer._camera.renderer.uploadMVPMatrix(modelRenderer.plShader);
                modelRenderer._camera.renderer.applyTransform(worldTransformMatrix, modelRenderer.plShader, mvMatrix);
                modelRenderer.plShader.uploadColor(new float[]{0, 0, 0});
                PolylineRenderer.render(modelRenderer.plShader, boxPlCompiler.glPolylines.get(pair.second));
            } else {
                // Meshes go through the pick-shader native call, which receives position
                // attributes only.
                MeshRenderer.renderUsingShader(modelRenderer.compiler.glMeshes.get(pair.first), pair.first, meshParser, modelRenderer.pickShader);
            }
        }
    }
}
