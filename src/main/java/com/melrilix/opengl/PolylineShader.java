/*
 * Compiles a GLSL program from two raw resources and caches where its vertex attribute and
 * uniforms sit, so callers can set position, matrices, color and clipping inputs. The constructor
 * only reads the source text. setup must run later, with a current GL context, before use or any
 * upload. Uploads go to the program made current by use, so use has to come first.
 */
package com.melrilix.opengl;

import android.opengl.GLES20;
import android.util.Log;

import com.geometric.glovius.R;
import com.melrilix.utils.ShaderUtils;

import java.nio.FloatBuffer;

public class PolylineShader
{
	/**
	 * Zero means no program exists, either because setup has not run or because linking failed.
	 */
	public int _programHandle = 0;
	String _vertexS;
	String _fragmentS;
	public int _aVertexPos;
	public int _uMVMatrix;
	public int _uPMatrix;
	public int _uColor;
	public int _clipPlane;
	public int _clipTrans;
	public int _flipClip;
	
	public PolylineShader()
	{
		_vertexS = ShaderUtils.readGLSLResource(R.raw.plvertexshader);
		_fragmentS = ShaderUtils.readGLSLResource(R.raw.plfragshader);
	}
	
	public void setup()
	{
		// If either shader fails to load (zero handle), setup returns without building a program,
		// and the location fields keep their earlier values.
		int vShader = ShaderUtils.loadShader(_vertexS, GLES20.GL_VERTEX_SHADER);
		if (vShader == 0)
        {
            return;
        }
		
		int fShader = ShaderUtils.loadShader(_fragmentS, GLES20.GL_FRAGMENT_SHADER);
		if (fShader == 0)
        {
            return;
        }
		
		_programHandle = ShaderUtils.setup(vShader, fShader);
        if (_programHandle == 0)
        {
        	Log.d("CreateProgram", "Could not create program");
        	return;
        }
        else
        {
        	_aVertexPos = GLES20.glGetAttribLocation(_programHandle, "aVertexPos");
			_uMVMatrix = GLES20.glGetUniformLocation(_programHandle, "uMVMatrix");
			_uPMatrix = GLES20.glGetUniformLocation(_programHandle, "uPMatrix");
			_uColor = GLES20.glGetUniformLocation(_programHandle, "uColor");
			_clipPlane = GLES20.glGetUniformLocation(_programHandle, "clipPlane");
			_flipClip = GLES20.glGetUniformLocation(_programHandle, "flipClip");
			_clipTrans = GLES20.glGetUniformLocation(_programHandle, "clipTrans");
        }
	}
	
	public void use()
	{
		ShaderUtils.use(_programHandle);
	}
	
	/**
	 * value must hold count 4x4 matrices starting at offset. This method and uploadProjMatrix do
	 * the same thing, so the caller chooses the target, for example _uMVMatrix or _uPMatrix.
	 */
	public void uploadMVMatrix(int location, int count, boolean transpose, float[] value, int offset)
	{
		GLES20.glUniformMatrix4fv(location, count, transpose, value, offset);
	}
	
	public void uploadProjMatrix(int location, int count, boolean transpose, float[] value, int offset)
	{
		GLES20.glUniformMatrix4fv(location, count, transpose, value, offset);
	}
	
	/**
	 * colorArray holds RGBA, or RGB drawn opaque.
	 */
	public void uploadColor(float []colorArray)
	{
		// A 3-element array becomes RGBA with alpha 1, for example {1,0,0} becomes {1,0,0,1}. Any
		// other length is passed unchanged, and glUniform4fv reads four floats from it.
		if (colorArray.length == 3)
			colorArray = new float[]{colorArray[0], colorArray[1], colorArray[2], 1.0f};
		GLES20.glUniform4fv(_uColor, 1, FloatBuffer.wrap(colorArray));
	}
	
	void uploadClipPlane(int clipPlane)
	{
		GLES20.glUniform1i(_clipPlane, clipPlane);
	}
	
	/**
	 * flipClip must hold at least 3 floats.
	 */
	void uploadFlipClip(float[] flipClip)
	{
		GLES20.glUniform3fv(_flipClip, 1, FloatBuffer.wrap(flipClip));
	}
	
	void uploadClipTrans(float[] clipTrans)
	{
		// Reads three floats from clipTrans, as uploadFlipClip does.
		GLES20.glUniform3fv(_clipTrans, 1, FloatBuffer.wrap(clipTrans));
	}
}
