package com.melrilix.math;

/**
 * Assumptions made:
 *  - each box has 2 points for left, to(minimum) corner and right, bottom(maximum) corner
 *  - their format is (x, y, z, x, y, z) per box => 6 float components => 2 points in space
 */
public class BoxUtils {

    /**
     * Midpoint of the two corners. For example, (0,0,0, 2,4,6) gives (1,2,3).
     */
    public float[] center(float[] boudingBox) {
        return new VectorUtils().scale(new VectorUtils().add(new VectorUtils().getTuple(boudingBox, 0, 3), new VectorUtils().getTuple(boudingBox, 3, 3)), 0.5f);
    }

    /**
     * Half the diagonal. For example, (0,0,0, 2,4,4) gives 6/2 = 3.
     */
    public float radius(float[] boudingBox) {
        return new VectorUtils().distance(new VectorUtils().getTuple(boudingBox, 0, 3), new VectorUtils().getTuple(boudingBox, 3, 3)) / (float) 2.0;
    }

}
