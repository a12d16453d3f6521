/*
 * Builds a GL program from two raw GLSL resources for drawing points, and records the locations of
 * its position attribute and its uniforms for callers that bind data. setup must run with a GL
 * context current, before use() or any upload. If either shader or the program fails, setup
 * returns early, and _programHandle and the location fields keep their default of 0. The upload
 * methods write to whichever program is currently in use, so use() comes first. The matrix uploads
 * take the location as an argument, so callers pass _uMVMatrix or _uPMatrix themselves.
 */
package com.melrilix.opengl;

import android.opengl.GLES20;
import android.util.Log;

import com.geometric.glovius.R;
import com.melrilix.utils.ShaderUtils;

import java.nio.FloatBuffer;

public class PointShader
{
	public int _uMVMatrix;
	public int _uPMatrix;
	public int _aVertexPos;
	public int _uColor;
	public int _uSize;
	public int _clipPlane;
	public int _flipClip;
	public int _clipTrans;
	public int _programHandle = 0;

	/**
	 * The shader sources are read when the object is constructed, before any GL call; compiling
	 * waits until setup.
	 */
	String _vertexS = ShaderUtils.readGLSLResource(R.raw.ptvertexshader);
	String _fragmentS = ShaderUtils.readGLSLResource(R.raw.ptfragshader);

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
		// glUniform3fv with a count of 1 reads only the first three floats, so the array must hold
		// at least three values, and any fourth value is not sent.
		GLES20.glUniform3fv(_uColor, 1, FloatBuffer.wrap(color));
	}

	public void uploadSize(float size)
	{
		GLES20.glUniform1f(_uSize, size);
	}

	void uploadClipPlane(int clipPlane)
	{
		// The clip-plane value is sent as an integer uniform, so it must match an int declaration
		// in the shader.
		GLES20.glUniform1i(_clipPlane, clipPlane);
	}

	void uploadClipTrans(float[] clipTrans)
	{
		// Sends the first three floats of clipTrans as one vec3.
		GLES20.glUniform3fv(_clipTrans, 1, FloatBuffer.wrap(clipTrans));
	}

	void uploadFlipClip(float flipClip)
	{
		GLES20.glUniform1f(_flipClip, flipClip);
	}
}
