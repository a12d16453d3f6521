/*
 * Float-array matrix helpers for OpenGL-style graphics, where a 4x4 matrix is 16 floats in
 * column-major order: entry (row r, column c) sits at c*4 + r and a translation lives at indexes
 * 12 to 14. The methods are independent and keep no state: products, transposes, point, direction
 * and plane transforms, translation, a determinant and inverse built on VectorUtils.cross3Vectors,
 * a 3x3 inverse, a lookAt view matrix and an orthographic projection. Most build and return a new
 * array; translateByVector writes into the array it is given.
 */
package com.melrilix.math;

public class MatrixUtils {

    // multiplies 2 same side matrices
    public float[] multiply(float[] mat1, float[] mat2) {
        // OpenGL column major matrix

        float[] resultMat = new float[16];

        // Empty input returns the all-zero array; otherwise the result is mat1 times mat2, both
        // read column-major.
        if(mat1.length > 0 && mat2.length > 0) {
            int mat_dim = 4; // assumed
            float total = 0;
            for(int i = 0; i < mat_dim; i++) {
                for(int j = 0; j < mat_dim; j++) {
                    total = 0;
                    for(int k = 0; k < mat_dim; k++) {
                        // Row i of mat1 (stride 4) meets column j of mat2 (contiguous): a
                        // translation times the identity gives the translation back.
                        total = total + (mat1[k*mat_dim + i] * mat2[j*mat_dim + k]);
                    }
                    resultMat[j*mat_dim + i] = total;
                }
            }
        }

        return resultMat;
    }

    /**
     * Component-wise product of the first three entries, not a matrix product: (1,2,3) and (4,5,6)
     * give (4,10,18).
     */
    public float[] multiplyVector(float[] vec1, float[] vec2) {
        return new float[] {
                vec1[0] * vec2[0],
                vec1[1] * vec2[1],
                vec1[2] * vec2[2]
        };
    }

    // transposes matrix
    public float[] transpose(float[] matrix) {
        // OpenGL vector major matrix
        float[] vecMatrix = new float[16]; // assume matrix is single array (non inlined)
        int matDim = 4;
        for(int i = 0; i < matDim; i++) {
            for(int j = 0; j < matDim; j++) {
                // Swaps row and column: index 12 (column 3, row 0) moves to index 3, so a
                // translation column becomes a bottom row.
                vecMatrix[i*matDim + j] = matrix[j*matDim + i];
            }
        }
        return vecMatrix;
    }

    public float[] transpose9(float[] matrix) {
        // OpenGL vector major matrix
        float[] vecMatrix = new float[9]; // assume matrix is single array (non inlined)
        int matDim = 3;
        for(int i = 0; i < matDim; i++) {
            for(int j = 0; j < matDim; j++) {
                // The same swap on a 3x3 array: index 6 (column 2, row 0) moves to 2.
                vecMatrix[i*matDim + j] = matrix[j*matDim + i];
            }
        }
        return vecMatrix;
    }

    public float[] transform(float[] vector, float[] matrix) {
        // OpenGL vector major matrix
        float[] result = new float[3];
        // Treats vector as a point with w = 1; additional is the resulting w from the bottom row
        // (indexes 3, 7, 11, 15) and every component is divided by it, so a w of zero gives
        // infinite or NaN results.
        float additional = (
                vector[0] * matrix[3]
                        + vector[1] * matrix[7]
                        + vector[2] * matrix[11]
                        + matrix[15]
        );
        // For translation(2,3,4) and the point (1,1,1), w is 1 and the result is (3,4,5).
        result[0] = (
                vector[0] * matrix[0]
                        + vector[1] * matrix[4]
                        + vector[2] * matrix[8]
                        + matrix[12]
        ) / additional;
        result[1] = (
                vector[0] * matrix[1]
                        + vector[1] * matrix[5]
                        + vector[2] * matrix[9]
                        + matrix[13]
        ) / additional;
        result[2] = (
                vector[0] * matrix[2]
                        + vector[1] * matrix[6]
                        + vector[2] * matrix[10]
                        + matrix[14]
        ) / additional;

        return result;
    }

    public float[] transformVector(float[] vector, float[] matrix) {
        // OpenGL vector major matrix
        float[] result = new float[3];

        // A direction with w = 0: only the upper-left 3x3 is used, so translation and the divide
        // are skipped and the same translation leaves (1,0,0) unchanged.
        result[0] = (
                vector[0] * matrix[0] + vector[1] * matrix[4] + vector[2] * matrix[8]
        );
        result[1] = (
                vector[0] * matrix[1] + vector[1] * matrix[5] + vector[2] * matrix[9]
        );
        result[2] = (
                vector[0] * matrix[2] + vector[1] * matrix[6] + vector[2] * matrix[10]
        );

        return result;
    }

    public float[] transformPlane(float[] plane, float[] matrix) {
        // we have plane represented as vector equation
        // [x, y, z] * planeNormal + D = 0
        // planeNormal * point + D = 0

        // 1. get point on plane and transform it
        float[] normal = new PlaneUtils().pointOnPlane(plane);
        // normal holds a point on the plane here, so it takes the full transform including
        // translation.
        float[] point = transform(normal, matrix);

        // 2. transform plane normal
        normal = new PlaneUtils().planeNormal(plane);
        // The plane normal is a direction, so translation must not move it.
        normal =  transformVector(normal, matrix);

        // 3. create new rotated plane
        return new PlaneUtils().createWithPointAndNormal(point, normal);
    }

    public float[] translation(float[] translateWith) {
        // Column-major, so the offsets sit in the last column at indexes 12 to 14; translateWith
        // needs at least three entries.
        float[] translMat =
                {
                        1.0f, 0.0f, 0.0f, 0.0f,
                        0.0f, 1.0f, 0.0f, 0.0f,
                        0.0f, 0.0f, 1.0f, 0.0f,
                        translateWith[0], translateWith[1], translateWith[2], 1.0f
                };
        return translMat;
    }

    float determinant(float m[]) {

        // Each mRC name is the column-major index of row R, column C, so vec1 to vec3 collect rows
        // 0 to 2.
        int m00 = 0, m01 = 4, m02 = 8, m03 = 12,
                m10 = 1, m11 = 5, m12 = 9, m13 = 13,
                m20 = 2, m21 = 6, m22 = 10, m23 = 14,
                m30 = 3, m31 = 7, m32 = 11, m33 = 15;

        float res = 0;

        float[] vec1 = new float[4];
        float[] vec2 = new float[4];
        float[] vec3 = new float[4];

        new VectorUtils().init(vec1);
        new VectorUtils().init(vec2);
        new VectorUtils().init(vec2);

        vec1[0] = m[m00];
        vec1[1] = m[m01];
        vec1[2] = m[m02];
        vec1[3] = m[m03];

        vec2[0] = m[m10];
        vec2[1] = m[m11];
        vec2[2] = m[m12];
        vec2[3] = m[m13];

        vec3[0] = m[m20];
        vec3[1] = m[m21];
        vec3[2] = m[m22];
        vec3[3] = m[m23];

        float[] resVec = new VectorUtils().cross3Vectors(vec1, vec2, vec3); // get result

        // The result is row 3 dotted with the negated four values that VectorUtils.cross3Vectors
        // returns for the first three rows.
        res = res + m[m30] * (-resVec[0]);
        res = res + m[m31] * (-resVec[1]);
        res = res + m[m32] * (-resVec[2]);
        res = res + m[m33] * (-resVec[3]);

        return res;
    };


    public float[] inverse(float[] m) {

        float res = 0;

        float[] res_ = new float[16];
        new VectorUtils().initMatrix(res_);


        // Below the 0.0001 threshold the method returns res_ as initMatrix left it, with no
        // division.
        float det = determinant(m); // get determinant

        if (Math.abs(det) < 0.0001f) // (nearly) singular matrix, return identity
            return res_;

        // prepare matrix for 3 by 3 determinants
        float[][] x = new float[3][4];

        for (int i = 0; i < 3; i++) {
            new VectorUtils().init(x[i]);
        }


        {
            // For each i the other three groups m[j*4] to m[j*4+3] are packed into x, with jj
            // closing the gap: for i = 1, j = 0, 2 and 3 fill x[0], x[1] and x[2].
            for (int i = 0; i < 4; i++) {
                for (int j = 0; j < 4; j++) {
                    if (j == i) continue; // skip row

                    int jj;
                    if (j > i) {
                        jj = j - 1;
                    }
                    else {
                        jj = j;
                    }

                    /* copy row j */
                    x[jj][0] = m[j * 4 + 0];
                    x[jj][1] = m[j * 4 + 1];
                    x[jj][2] = m[j * 4 + 2];
                    x[jj][3] = m[j * 4 + 3];
                }

                float[] deter = new VectorUtils().cross3Vectors(x[0], x[1], x[2]);

                // The switch copies deter[k]; each value gets the sign (-1)^i, negative for odd i,
                // is divided by det and lands at row i, column k. Math.pow works in double, hence
                // the cast back to float.
                for (int k = 0; k < 4; k++) {
                    switch(k) {
                        case 0:
                            res = deter[0];
                            break;
                        case 1:
                            res = deter[1];
                            break;
                        case 2:
                            res = deter[2];
                            break;
                        case 3:
                            res = deter[3];
                            break;
                    }

                    res_[k * 4 + i] = (float) (Math.pow(-1, i) * res / det);
                }
            }
        }

        return res_;
    }


    //------------------------------------------------------------------
    public float[] toInverseMat3(float[] m) {
        // upper-left 3x3 part of a column major 4x4 matrix
        float a00 = m[0], a01 = m[1], a02 = m[2],
                a10 = m[4], a11 = m[5], a12 = m[6],
                a20 = m[8], a21 = m[9], a22 = m[10];

        float[] res_ = new float[9];
        // Starts as the 3x3 identity so the singular case has a value to return.
        float[] def = {1, 0, 0, 0, 1, 0, 0, 0, 1};
        for (int i = 0; i < 9; i++) {
            res_[i] = def[i];
        }

        // The determinant expands along m[0], m[1], m[2] using the cofactors b01, b11 and b21,
        // which are reused as res_[0], res_[3] and res_[6].
        float b01 = a22 * a11 - a12 * a21;
        float b11 = -a22 * a10 + a12 * a20;
        float b21 = a21 * a10 - a11 * a20;

        float det = a00 * b01 + a01 * b11 + a02 * b21;

        // Only an exact zero returns the identity; a tiny nonzero determinant still divides.
        if (det == 0) return res_; // singular, return identity

        float invDet = 1.0f / det; //compute inverse one over determinant

        // Each entry is a cofactor times 1/det: for diag(2,4,5), det is 40 and the diagonal comes
        // out as 0.5, 0.25 and 0.2.
        res_[0] = b01 * invDet;
        res_[1] = (-a22 * a01 + a02 * a21) * invDet;
        res_[2] = (a12 * a01 - a02 * a11) * invDet;
        res_[3] = b11 * invDet;
        res_[4] = (a22 * a00 - a02 * a20) * invDet;
        res_[5] = (-a12 * a00 + a02 * a10) * invDet;
        res_[6] = b21 * invDet;
        res_[7] = (-a21 * a00 + a20 * a01) * invDet;
        res_[8] = (a11 * a00 - a01 * a10) * invDet;

        return res_;
    }


    public float[] translateByVector(float[] matrix, float[] vector) {
        // Overwrites the last column of the given matrix in place, replacing any earlier
        // translation rather than adding to it, and returns that same array.
        matrix[12] = vector[0];
        matrix[13] = vector[1];
        matrix[14] = vector[2];
        matrix[15] = 1;

        return matrix;
    }

    public float[] lookAt(float[] eyePosition3D,
                          float[] center3D,
                          float[] upVector3D) {

        float[] m = new float[16];

        new VectorUtils().init(m);

        float[] forward = new float[4];
        float[] side = new float[4];
        float[] up = new float[4];
        // forward runs from the target to the eye and is scaled to unit length; an eye equal to
        // center gives zero length and non-finite values.
        forward[0] = eyePosition3D[0] - center3D[0];
        forward[1] = eyePosition3D[1] - center3D[1];
        forward[2] = eyePosition3D[2] - center3D[2];

        float Mag = (float) (1 / Math.sqrt(forward[0] * forward[0] + forward[1] * forward[1] + forward[2] * forward[2]));
        forward[0] *= Mag;
        forward[1] *= Mag;
        forward[2] *= Mag;

        // side = up x forward
        side[0] = upVector3D[1] * forward[2] - upVector3D[2] * forward[1];
        side[1] = upVector3D[2] * forward[0] - upVector3D[0] * forward[2];
        side[2] = upVector3D[0] * forward[1] - upVector3D[1] * forward[0];

        Mag = (float) Math.sqrt(side[0] * side[0] + side[1] * side[1] + side[2] * side[2]);

        if (Mag == 0.0f) {
            side[0] = side[1] = side[2] = 0.0f;
        } else {
            Mag = 1.0f / Mag;
            side[0] *= Mag;
            side[1] *= Mag;
            side[2] *= Mag;
        }

        // up = forward x side
        up[0] = forward[1] * side[2] - forward[2] * side[1];
        up[1] = forward[2] * side[0] - forward[0] * side[2];
        up[2] = forward[0] * side[1] - forward[1] * side[0];

        Mag = (float) Math.sqrt(up[0] * up[0] + up[1] * up[1] + up[2] * up[2]);

        if (Mag == 0.0f) {
            up[0] = up[1] = up[2] = 0.0f;
        } else {
            Mag = 1.0f / Mag;
            up[0] *= Mag;
            up[1] *= Mag;
            up[2] *= Mag;
        }

        // side, up and forward become rows 0, 1 and 2 of the rotation: for eye (0,0,5), center at
        // the origin and up (0,1,0) they are the x, y and z axes.
        m[0] = side[0];
        m[1] = up[0];
        m[2] = forward[0];
        m[3] = 0.0f;

        m[4] = side[1];
        m[5] = up[1];
        m[6] = forward[1];
        m[7] = 0.0f;

        m[8] = side[2];
        m[9] = up[2];
        m[10] = forward[2];
        m[11] = 0.0f;

        // Each offset is minus an axis dotted with the eye, so the eye maps to the origin; in that
        // example m[14] is -5.
        m[12] = -(side[0] * eyePosition3D[0] + side[1] * eyePosition3D[1] + side[2] * eyePosition3D[2]);
        m[13] = -(up[0] * eyePosition3D[0] + up[1] * eyePosition3D[1] + up[2] * eyePosition3D[2]);
        m[14] = -(forward[0] * eyePosition3D[0] + forward[1] * eyePosition3D[1] + forward[2] * eyePosition3D[2]);
        m[15] = 1.0f;

        return m;

    };

    public float[] multiply2(float[] m1, float[] m2) {
        float a00 = m1[0], a01 = m1[1], a02 = m1[2], a03 = m1[3],
                a10 = m1[4], a11 = m1[5], a12 = m1[6], a13 = m1[7],
                a20 = m1[8], a21 = m1[9], a22 = m1[10], a23 = m1[11],
                a30 = m1[12], a31 = m1[13], a32 = m1[14], a33 = m1[15],

                b00 = m2[0], b01 = m2[1], b02 = m2[2], b03 = m2[3],
                b10 = m2[4], b11 = m2[5], b12 = m2[6], b13 = m2[7],
                b20 = m2[8], b21 = m2[9], b22 = m2[10], b23 = m2[11],
                b30 = m2[12], b31 = m2[13], b32 = m2[14], b33 = m2[15];

        float[] m = new float[16];

        // Unrolled form of multiply: m[c*4 + r] sums row r of m1 against column c of m2, giving m1
        // times m2 without the empty check.
        m[0] = b00 * a00 + b01 * a10 + b02 * a20 + b03 * a30;
        m[1] = b00 * a01 + b01 * a11 + b02 * a21 + b03 * a31;
        m[2] = b00 * a02 + b01 * a12 + b02 * a22 + b03 * a32;
        m[3] = b00 * a03 + b01 * a13 + b02 * a23 + b03 * a33;
        m[4] = b10 * a00 + b11 * a10 + b12 * a20 + b13 * a30;
        m[5] = b10 * a01 + b11 * a11 + b12 * a21 + b13 * a31;
        m[6] = b10 * a02 + b11 * a12 + b12 * a22 + b13 * a32;
        m[7] = b10 * a03 + b11 * a13 + b12 * a23 + b13 * a33;
        m[8] = b20 * a00 + b21 * a10 + b22 * a20 + b23 * a30;
        m[9] = b20 * a01 + b21 * a11 + b22 * a21 + b23 * a31;
        m[10] = b20 * a02 + b21 * a12 + b22 * a22 + b23 * a32;
        m[11] = b20 * a03 + b21 * a13 + b22 * a23 + b23 * a33;
        m[12] = b30 * a00 + b31 * a10 + b32 * a20 + b33 * a30;
        m[13] = b30 * a01 + b31 * a11 + b32 * a21 + b33 * a31;
        m[14] = b30 * a02 + b31 * a12 + b32 * a22 + b33 * a32;
        m[15] = b30 * a03 + b31 * a13 + b32 * a23 + b33 * a33;

        return m;
    };

    public float[] multiplyFloatArray(float[] m1, float[] m2) {
        float[] res = new float[m1.length];

        for(int i = 0; i < m1.length; i++) {
            // res[i] dots the first four entries of m1 with row i of m2, which applies m2 to m1 as
            // a column vector: translation(2,3,4) and (1,1,1,1) give (3,4,5,1). m1 also sets the
            // result length.
            res[i] = (m1[0] * m2[i]
                        + m1[1] * m2[i + 4]
                        + m1[2] * m2[i + 8]
                        + m1[3] * m2[i + 12]);
        }

        return res;
    }

    /**
     * Maps [left,right] and [bottom,top] to [-1,1], and near to -1, far to 1. Equal bounds divide
     * by zero. With left 0 and right 800, m[0] is 0.0025 and m[12] is -1.
     */
    public float[] ortho(float left, float right, float bottom, float top, float near, float far) {
        float m[] = new float[16];

        float farminnear = far - near;
        float topminbot = top - bottom;
        float rightminleft = right - left;

        m[0] = 2 / rightminleft;
        m[1] = 0;
        m[2] = 0;
        m[3] = 0;

        m[4] = 0;
        m[5] = 2 / topminbot;
        m[6] = 0;
        m[7] = 0;

        m[8] = 0;
        m[9] = 0;
        m[10] = -2 / farminnear;
        m[11] = 0;

        // These offsets centre each range: with bottom 0 and top 600, m[5] is 1/300 and m[13] is
        // -1, so y 600 lands on 1.
        m[12] = -(right + left) / rightminleft;
        m[13] = -(top + bottom) / topminbot;
        m[14] = -(far + near) / farminnear;
        m[15] = 1;
        return m;
    }

}
