package com.melrilix.utils;

import com.melrilix.math.MatrixUtils;
import com.melrilix.modelview.MVCameraGenerator;

/**
 * Converts between a model-view matrix and an eye, target and up camera.
 */
public class CameraUtils {

    public static float[] getModelView(float[] eye, float[] target, float[] up) {
        return MVCameraGenerator.getModelView(eye, target, up);
    }

    /**
     * The inverse of getModelView: the target is the point the view is centred on, the eye sits
     * boxRadius in front of it along the viewing axis and up is the view's y axis. Returns eye at
     * 0-2, target at 3-5 and up at 6-8.
     */
    public static float[] getEyeTargetUp(float[] modelView, float boxRadius) {
        float[] camera = new MatrixUtils().inverse(modelView);
        float[] result = new float[9];
        for (int i = 0; i < 3; i++) {
            result[3 + i] = camera[12 + i];
            result[i] = camera[12 + i] + camera[8 + i] * boxRadius;
            result[6 + i] = camera[4 + i];
        }
        return result;
    }
}
