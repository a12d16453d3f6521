/*
 * Builds the background GLSL program from two raw resources and stores its attribute and uniform
 * locations for BGRenderer. setup needs a current GL context. If either shader fails to compile it
 * returns early, leaving _programHandle at 0 and the locations at their defaults.
 */
package com.melrilix.opengl;

import android.opengl.GLES20;
import android.util.Log;

import com.geometric.glovius.R;
import com.melrilix.utils.ShaderUtils;

public class BGShader {

    /**
     * Stays 0 until setup links a program successfully.
     */
    public int _programHandle = 0;
    public int _positionSlot;
    public int _normalSlot;
    public int _colorSlot;
    public int _projectionUniform;
    public int _viewUniform;

    /**
     * Shader sources are read when the object is constructed, before setup compiles them.
     */
    String _vertexS = ShaderUtils.readGLSLResource(R.raw.bgvertexshader);
    String _fragmentS = ShaderUtils.readGLSLResource(R.raw.bgfragshader);

    public void setup()
    {

        int vShader = ShaderUtils.loadShader(_vertexS,GLES20.GL_VERTEX_SHADER);
        if(vShader == 0) return;

        int fShader = ShaderUtils.loadShader(_fragmentS,GLES20.GL_FRAGMENT_SHADER);
        if(fShader == 0) return;

        _programHandle = ShaderUtils.setup(vShader, fShader);

        if (_programHandle != 0)
        {
            // These names must match the GLSL sources; glGetAttribLocation returns -1 for a name
            // that is not an active attribute.
            _positionSlot = GLES20.glGetAttribLocation(_programHandle, "Position");
            _normalSlot = GLES20.glGetAttribLocation(_programHandle, "Normal");
            _colorSlot = GLES20.glGetAttribLocation(_programHandle, "SourceColor");
            _projectionUniform = GLES20.glGetUniformLocation(_programHandle, "uProjectionMatrix");
            _viewUniform = GLES20.glGetUniformLocation(_programHandle, "uModelViewMatrix");
        } else
        {
            Log.d("CreateProgram", "Could not create program");
        }
    }
    public void use()
    {
        ShaderUtils.use(_programHandle);
    }
    /**
     * glUniformMatrix4fv writes to the program currently in use, so use() must come first.
     */
    public void uploadMVMatrix(int location, int count, boolean transpose, float[] value, int offset)
    {
        GLES20.glUniformMatrix4fv(location,count, transpose, value, offset);
    }
    public void uploadProjMatrix(int location, int count, boolean transpose, float[] value, int offset)
    {
        GLES20.glUniformMatrix4fv(location,count, transpose, value, offset);
    }
}
