/*
 * Uploads camera matrices into each shader type the renderers use. initWithCamera must be called
 * before any other method, since every upload reads _camera. The applyTransform variants upload
 * the camera model-view times a node world matrix, so geometry stored in node space lands in view
 * space. The ModelShader variant also uploads the world matrix and a normal matrix.
 */
package com.melrilix.opengl;

import com.melrilix.data.Camera;
import com.melrilix.math.MatrixUtils;

public class CameraRenderer {

    Camera _camera;

    public void initWithCamera(Camera camera)
    {
        this._camera = camera;
    }

    public void uploadMVPMatrix(ModelShader shader)
    {
        shader.uploadProjMatrix(shader._uPMatrix, 1, false, this._camera.getProjectionMatrix(), 0);
        shader.uploadMVMatrix(shader._uMVMatrix, 1, false, this._camera.getMVMatrix(), 0);
    }

    /**
     * PickShader's upload methods take only the matrix, with no location or offset arguments.
     */
    public void uploadMVPMatrix(PickShader shader) {
        shader.uploadProjMatrix(_camera.getProjectionMatrix());
        shader.uploadMVMatrix(_camera.getMVMatrix());
    }

    public void applyTransform(float[] nodeWorldMat, ModelShader shader, float[] mvMat) {
        // nMV is mvMat times nodeWorldMat. The normal matrix is the transpose of the inverse of
        // nMV's 3x3 part, which keeps normals perpendicular to surfaces under non-uniform scale.
        float[] nMV = new MatrixUtils().multiply(mvMat, nodeWorldMat);
        shader.uploadMVMatrix(shader._uMVMatrix, 1, false, nMV, 0);
        shader.uploadWorldMatrix(nodeWorldMat);
        float inverseMat3 [] = new MatrixUtils().toInverseMat3(nMV);
        float normalMatrix [] = new MatrixUtils().transpose9(inverseMat3);
        shader.uploadNormalMatrix(normalMatrix);
    }

    public void applyTransform(float[] nodeWorldMat, PolylineShader shader, float[] mvMat) {
        float[] nMV = new MatrixUtils().multiply(mvMat, nodeWorldMat);
        shader.uploadMVMatrix(shader._uMVMatrix, 1, false, nMV, 0);
    }

    public void applyTransform(float[] nodeWorldMat, PointShader shader, float[] mvMat) {
        float[] nMV = new MatrixUtils().multiply(mvMat, nodeWorldMat);
        shader.uploadMVMatrix(shader._uMVMatrix, 1, false, nMV, 0);
    }

    public void uploadMVPMatrix(PolylineShader shader) {
        shader.uploadProjMatrix(shader._uPMatrix, 1, false, _camera.getProjectionMatrix(), 0);
        shader.uploadMVMatrix(shader._uMVMatrix, 1, false, _camera.getMVMatrix(), 0);
    }

    public void uploadMVPMatrix(PointShader shader) {
        shader.uploadProjMatrix(shader._uPMatrix, 1, false, _camera.getProjectionMatrix(), 0);
        shader.uploadMVMatrix(shader._uMVMatrix, 1, false, _camera.getMVMatrix(), 0);
    }

    public void uploadMVPMatrix(PointShaders shader) {
        shader.uploadProjMatrix(shader._uPMatrix, 1, false, _camera.getProjectionMatrix(), 0);
        shader.uploadMVMatrix(shader._uMVMatrix, 1, false, _camera.getMVMatrix(), 0);
    }

    /**
     * Uploads nodeWorldMat directly as the model-view, with no camera term, and derives the normal
     * matrix from it alone.
     */
    public void resetTransform(ModelShader shader, float[] nodeWorldMat) {
        shader.uploadMVMatrix(shader._uMVMatrix, 1, false, nodeWorldMat, 0);
        float inverseMat3 [] = new MatrixUtils().toInverseMat3(nodeWorldMat);
        float normalMatrix [] = new MatrixUtils().transpose9(inverseMat3);
        shader.uploadNormalMatrix(normalMatrix);
    }

    public void applyTransform(float[] nodeWorldMat, BGShader shader) {
        // Reads the camera model-view itself rather than taking it as a parameter, and combines
        // the two matrices with multiply2.
        float[] nMV = new MatrixUtils().multiply2(_camera.getMVMatrix(), nodeWorldMat);
        shader.uploadMVMatrix(shader._viewUniform, 1, false, nMV, 0);
    }

    public void resetBGTransform(BGShader shader) {
        shader.uploadMVMatrix(shader._viewUniform, 1, false, _camera.getMVMatrix(), 0);
    }

    public void applyTransform(float[] nodeWorldMat, PickShader shader) {

        float[] nMV = new MatrixUtils().multiply2(_camera.getMVMatrix(), nodeWorldMat);
        shader.uploadMVMatrix(nMV);
    }


    public void resetpickTransform(PickShader shader) {

        shader.uploadMVMatrix(_camera.getMVMatrix());

    }

}
