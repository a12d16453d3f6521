/*
 * Turns a stored model-view camera into a 16-float view matrix. The camera comes from the
 * renderer's list and names a world transform; when that transform exists, eye, target and up are
 * moved by it and getModelView builds a look-at matrix, otherwise the stored array goes through
 * copySmart into a 16-float array.
 */
package com.melrilix.modelview;

import com.melrilix.math.MatrixUtils;
import com.melrilix.math.VectorUtils;
import com.melrilix.opengl.ModelRenderer;

public class MVCameraGenerator {

    private final ModelRenderer modelRenderer;

    public MVCameraGenerator(ModelRenderer modelRenderer) {
        this.modelRenderer = modelRenderer;
    }

    public float[] createCameraMatrix(int modelViewIndex) {
        float[] tempCam = new float[16];
        float[] selectedModelViewCamera =
                modelRenderer.cont.mvCameras.get(modelViewIndex);

        //transform the camera as per model number
        int worldTransformIndex = (int) ((selectedModelViewCamera.length == 10) ? selectedModelViewCamera[9] : selectedModelViewCamera[16]);
        // An index past the end of the transform list means no transform applies.
        if (worldTransformIndex >= modelRenderer.postProcessor.worldTransforms.size())
            new VectorUtils().copySmart(selectedModelViewCamera, tempCam, 0);
        else {
            float[] modelWorldTransform =
                    modelRenderer.postProcessor.worldTransforms.get(worldTransformIndex);
            tempCam = createModelViewMatrix(modelWorldTransform, selectedModelViewCamera, worldTransformIndex);
        }
        return tempCam;
    }

    public float[] createModelViewMatrix(float[] modelWorldTransform,
                                         float[] selectedModelViewCamera,
                                         int worldTransformIndex) {
        float[] eye = new VectorUtils().getTuple(selectedModelViewCamera, 0, 3);
        float[] target = new VectorUtils().getTuple(selectedModelViewCamera, 3, 3);
        float[] up = new VectorUtils().getTuple(selectedModelViewCamera, 6, 3);

        // Eye and target are points; up is a direction, so it uses transformVector rather than
        // transform.
        eye = new MatrixUtils().transform(eye, modelWorldTransform);
        target = new MatrixUtils().transform(target, modelWorldTransform);
        up = new MatrixUtils().transformVector(up, modelWorldTransform);
        return getModelView(eye, target, up);

    }

    // Builds a camera-to-world matrix from eye, target and up, then inverts it into a view matrix.
    public static float[] getModelView(float[] eye, float[] target, float[] up) {
        // Example: eye (0,0,5), target origin, up (0,1,0) gives f=(0,0,-5), s=(5,0,0), u=(0,25,0);
        // only direction matters, so normalizing after the cross products gives s=(1,0,0),
        // u=(0,1,0).
        float[] f = new VectorUtils().add(target, new VectorUtils().scale(eye, -1.0f));
        float[] s = new VectorUtils().cross(f, up);
        float[] u = new VectorUtils().cross(s, f);

        s = new VectorUtils().normalize2(s);
        u = new VectorUtils().normalize2(u);
        f = new VectorUtils().normalize2(f);

        float[] result = new float[]{s[0], s[1], s[2], 0.0f,
                u[0], u[1], u[2], 0.0f,
                -f[0], -f[1], -f[2], 0.0f,
                eye[0], eye[1], eye[2], 1.0f};
        result = new MatrixUtils().inverse(result);
        return (result);
    }
}
