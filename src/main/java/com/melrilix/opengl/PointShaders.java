/*
 * Loads, compiles and links a second GLSL pair for points drawn with a colour per vertex, and
 * stores the program handle and every attribute and uniform location for the renderers to use.
 * Compared with PointShader, it also exposes the aVertexColor attribute. PointRenderer feeds that
 * attribute from bytes 12 to 27 of each 28-byte record. setup needs a current GL context and has
 * to finish before use() or the uploads. On a failed shader or link it returns early, so
 * _programHandle stays 0 and every location field keeps its default of 0. The upload methods act
 * on the program that use() last made current.
 */
package com.melrilix.opengl;

import android.opengl.GLES20;
import android.util.Log;

import com.geometric.glovius.R;
import com.melrilix.utils.ShaderUtils;

import java.nio.FloatBuffer;

public class PointShaders
{

    public int _uMVMatrix;
    public int _uPMatrix;
    public int _aVertexPos;
    public int _aVertexColor;
    public int _uColor;
    public int _uSize;
    public int _clipPlane;
    public int _flipClip;
    public int _clipTrans;
    public int _programHandle = 0;

    /**
     * Both sources are read from raw resources when the object is built; GL work is deferred until
     * setup.
     */
    String _vertexS = ShaderUtils.readGLSLResource(R.raw.pointvertexshader);
    String _fragmentS = ShaderUtils.readGLSLResource(R.raw.pointfragshader);

    public void setup()
	{
		// loading shaders
		int vertexHandle = ShaderUtils.loadShader(_vertexS, GLES20.GL_VERTEX_SHADER);
		if (vertexHandle == 0)
		{
			return;
		}
		int fragmentHandle = ShaderUtils.loadShader(_fragmentS, GLES20.GL_FRAGMENT_SHADER);
		if (fragmentHandle == 0)
		{
			return;
		}

		// creating program
		_programHandle = ShaderUtils.setup(vertexHandle, fragmentHandle);
		if (_programHandle == 0)
		{
			Log.d("CreateProgram", "Could not create program");
			return;
		}

		// getting shader locations
		_aVertexPos = GLES20.glGetAttribLocation(_programHandle, "aVertexPos");
		// Stays -1 if the linked program has no active aVertexColor input; the colour attribute
		// set up in PointRenderer then refers to that location.
		_aVertexColor = GLES20.glGetAttribLocation(_programHandle, "aVertexColor");
		_uMVMatrix = GLES20.glGetUniformLocation(_programHandle, "uMVMatrix");
		_uPMatrix = GLES20.glGetUniformLocation(_programHandle, "uPMatrix");
		_uColor = GLES20.glGetUniformLocation(_programHandle, "uColor");
		_uSize = GLES20.glGetUniformLocation(_programHandle, "uSize");
		_clipPlane = GLES20.glGetUniformLocation(_programHandle, "clipPlane");
		_flipClip = GLES20.glGetUniformLocation(_programHandle, "flipClip");
		_clipTrans = GLES20.glGetUniformLocation(_programHandle, "clipTrans");
	}
    
    public void use()
    {

        ShaderUtils.use(_programHandle);

    }

    /**
     * The caller supplies the location, normally _uMVMatrix; offset is the index in matrix where
     * the 16 floats begin.
     */
    public void uploadMVMatrix(int location, int count, boolean transpose, float[] matrix, int offset)
    {
        GLES20.glUniformMatrix4fv(location, count, transpose, matrix, offset);
    }

    public void uploadProjMatrix(int location, int count, boolean transpose, float[] matrix, int offset)
    {
        GLES20.glUniformMatrix4fv(location, count, transpose, matrix, offset);
    }

    public void uploadColor(float[] color)
    {
        // Only the first three entries of color are uploaded, as a vec3.
        GLES20.glUniform3fv(_uColor, 1, FloatBuffer.wrap(color));
    }

    public void uploadSize(float size)
    {
        GLES20.glUniform1f(_uSize, size);
    }

    void uploadClipPlane(int clipPlane)
    {
        // Sent with glUniform1i, so the shader side must be an integer type.
        GLES20.glUniform1i(_clipPlane, clipPlane);
    }

    void uploadFlipClip(float flipClip)
    {
        GLES20.glUniform1f(_flipClip, flipClip);
    }

    void uploadClipTrans(float[] clipTrans)
    {
        GLES20.glUniform3fv(_clipTrans, 1, FloatBuffer.wrap(clipTrans));
    }
}
