/*
 * Wraps the GLSL program used for picking. The sources are read from raw resources at
 * construction; setup compiles and links them and caches one position attribute plus the uniform
 * locations. Each upload method then writes into its cached location. It mirrors ModelShader's
 * matrix, mesh and clipping uniforms but has no normal, lighting, material or texture inputs, and
 * it adds a uColor vec4. use must be called before any upload because glUniform calls target the
 * program in use, and all calls need the current GL context.
 */
package com.melrilix.opengl;

import android.opengl.GLES20;
import android.util.Log;

import com.geometric.glovius.R;
import com.melrilix.utils.ShaderUtils;

import java.nio.FloatBuffer;

public class PickShader {

    /**
     * Stays 0 if either shader or the link fails; the location fields then keep their default 0.
     */
    public int _programHandle;
    public int _aVertexPos;
    public int _uMVMatrix, _uPMatrix, _uWorldMatrix;
    public int _startVertex,_meshSize,_worldCenter,_clipPlane,_flipClip,_clipTrans;
    public int _color;

    String _vertexS = ShaderUtils.readGLSLResource(R.raw.pickvertexshader);
    String _fragmentS = ShaderUtils.readGLSLResource(R.raw.pickfragshader);
    
    /**
     * Compiles the vertex shader, then the fragment shader, then links, and looks up locations
     * only after a successful link. A GLSL name that is missing gives -1, which GL ignores on
     * upload.
     */
    public void setup(){

        // Load the vertex shader
        int vertexShader = ShaderUtils.loadShader(_vertexS, GLES20.GL_VERTEX_SHADER);
        if(vertexShader == 0)
            return;

        // Load the fragment shader
        int pixelShader = ShaderUtils.loadShader(_fragmentS, GLES20.GL_FRAGMENT_SHADER);
        if(pixelShader == 0)
            return;

        // Setup the program which links the two shaders
        // and makes one final shader
        _programHandle  = ShaderUtils.setup(vertexShader, pixelShader);
        if(_programHandle == 0)
        {
            Log.d("CreateProgram", "Could not create program");
            return;
        }

        _aVertexPos = GLES20.glGetAttribLocation(_programHandle, "aVertexPos");
        _uMVMatrix  = GLES20.glGetUniformLocation(_programHandle, "uMVMatrix");
        _uPMatrix   = GLES20.glGetUniformLocation(_programHandle, "uPMatrix");
        _uWorldMatrix = GLES20.glGetUniformLocation(_programHandle, "uWorldMatrix");
        _startVertex = GLES20.glGetUniformLocation(_programHandle, "startVertex");
        _meshSize      = GLES20.glGetUniformLocation(_programHandle, "meshSize");
        _worldCenter   = GLES20.glGetUniformLocation(_programHandle, "worldCenter");
        _clipPlane     = GLES20.glGetUniformLocation(_programHandle, "clipPlane");
        _flipClip     = GLES20.glGetUniformLocation(_programHandle, "flipClip");
        _clipTrans     = GLES20.glGetUniformLocation(_programHandle, "clipTrans");
        _color = GLES20.glGetUniformLocation(_programHandle, "uColor");

    }

    public void use(){
        ShaderUtils.use(_programHandle);
    }

    /**
     * Unlike ModelShader's version, the location is fixed to uMVMatrix; value must hold 16 floats
     * in column-major order.
     */
    public void uploadMVMatrix(float[] value){
        FloatBuffer _mvMatrix=FloatBuffer.wrap(value);
        GLES20.glUniformMatrix4fv(_uMVMatrix, 1, false, _mvMatrix);

    }

    public void uploadProjMatrix(float [] value){
        FloatBuffer _pMatrix=FloatBuffer.wrap(value);
        GLES20.glUniformMatrix4fv(_uPMatrix, 1, false, _pMatrix);
    }

    void uploadWorldMatrix(float[] value){
        FloatBuffer _worldMatrix = FloatBuffer.wrap(value);

        GLES20.glUniformMatrix4fv(_uWorldMatrix,1,false,_worldMatrix);

    }

    void uploadStartVertex(float[] value){

        FloatBuffer startVertex = FloatBuffer.wrap(value);

        GLES20.glUniform3fv(_startVertex,1,startVertex);
    }

    void uploadMeshSize(float value){
        GLES20.glUniform1f(_meshSize,value);
    }
    
    /**
     * Sends four floats as one vec4 through glUniform4fv.
     */
    void uploadPickColor(float[] value){
        FloatBuffer colorValue = FloatBuffer.wrap(value);

        GLES20.glUniform4fv(_color, 1, colorValue);
    }

    void uploadWorldCenter(float[] value){
        FloatBuffer worldCenter = FloatBuffer.wrap(value);

        GLES20.glUniform3fv(_worldCenter,1,worldCenter);
    }

    /**
     * Sent as an int through glUniform1i, while the other clip values are vec3s.
     */
    void uploadClipPlane(int value) {
        GLES20.glUniform1i(_clipPlane,value);
    }

    void uploadFlipClip(float[] value){
        FloatBuffer flipClip = FloatBuffer.wrap(value);

        GLES20.glUniform3fv(_flipClip,1,flipClip);
    }

    void uploadClipTrans(float[] value){
        FloatBuffer clipTrans = FloatBuffer.wrap(value);

        GLES20.glUniform3fv(_clipTrans,1,clipTrans);
    }
}
