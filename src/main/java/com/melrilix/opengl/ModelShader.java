/*
 * Wraps one GLSL program for drawing models. The vertex and fragment sources are read from raw
 * resources when the object is built. setup compiles and links them and caches the location of
 * every attribute and uniform, and the upload methods write values into those cached locations.
 * All calls need the current GL context, and setup must run before anything else. glUniform calls
 * act on the program currently in use, so use must be called before the upload methods, or the
 * values go to whichever program is active.
 */
package com.melrilix.opengl;

import android.opengl.GLES20;
import android.util.Log;

import com.geometric.glovius.R;
import com.melrilix.utils.ShaderUtils;

import java.nio.FloatBuffer;

public class ModelShader {

    /**
     * Stays 0 when either shader fails to compile or the link fails; the location fields then also
     * keep Java's default 0 rather than the -1 GL returns for a missing name.
     */
    public int _programHandle = 0;
    public int _aVertexPos, _aVertexNormal,_aTextureCoord;
    public int _uMVMatrix, _uPMatrix, _uNMatrix, _uWorldMatrix,_uLightDir1, _uLightDir2, _uAmbient,_uDiffuse, _uSpecular;
    public int _shininess, _transparency,_startVertex,_meshSize,_uvSize,_uSampler,_textureFlag,_worldCenter,_clipPlane,_flipClip,_clipTrans;

    /**
     * Read when the object is constructed, so building a ModelShader needs the resources to be
     * readable; setup only compiles these strings.
     */
    String _vertexS = ShaderUtils.readGLSLResource(R.raw.modelvertexshader);
    String _fragmentS = ShaderUtils.readGLSLResource(R.raw.modelfragshader);

    /**
     * The three checks return early in order: vertex shader, fragment shader, then link. Locations
     * are looked up only for a fully linked program.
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

        // Each name must match the GLSL sources exactly; a name that is undeclared or optimised
        // away gives -1, and GL silently ignores uniform writes to location -1.
        _aVertexPos    = GLES20.glGetAttribLocation(_programHandle, "aVertexPos");
        _aVertexNormal = GLES20.glGetAttribLocation(_programHandle, "aVertexNormal");
        _aTextureCoord= GLES20.glGetAttribLocation(_programHandle, "aTextureCoord");
        _uMVMatrix     = GLES20.glGetUniformLocation(_programHandle, "uMVMatrix");
        _uPMatrix      = GLES20.glGetUniformLocation(_programHandle, "uPMatrix");
        _uNMatrix      = GLES20.glGetUniformLocation(_programHandle, "uNMatrix");
        _uWorldMatrix      = GLES20.glGetUniformLocation(_programHandle, "uWorldMatrix");
        _uLightDir1    = GLES20.glGetUniformLocation(_programHandle, "uLightDir1");
        _uLightDir2    = GLES20.glGetUniformLocation(_programHandle, "uLightDir2");
        _uAmbient      = GLES20.glGetUniformLocation(_programHandle, "uAmbient");
        _uDiffuse      = GLES20.glGetUniformLocation(_programHandle, "uDiffuse");
        _uSpecular     = GLES20.glGetUniformLocation(_programHandle, "uSpecular");
        _shininess     = GLES20.glGetUniformLocation(_programHandle, "shininess");
        _transparency  = GLES20.glGetUniformLocation(_programHandle, "transparency");
        _startVertex   = GLES20.glGetUniformLocation(_programHandle, "startVertex");
        _meshSize      = GLES20.glGetUniformLocation(_programHandle, "meshSize");
        _uvSize        = GLES20.glGetUniformLocation(_programHandle, "uvSize");
        _uSampler      = GLES20.glGetUniformLocation(_programHandle, "uSampler");
        _textureFlag   = GLES20.glGetUniformLocation(_programHandle, "textureFlag");
        _worldCenter   = GLES20.glGetUniformLocation(_programHandle, "worldCenter");
        _clipPlane     = GLES20.glGetUniformLocation(_programHandle, "clipPlane");
        _flipClip     = GLES20.glGetUniformLocation(_programHandle, "flipClip");
        _clipTrans     = GLES20.glGetUniformLocation(_programHandle, "clipTrans");

    }

    public void use(){
        ShaderUtils.use(_programHandle);
    }

    /**
     * Unlike the other uploads, the caller supplies the location, so this can set any mat4
     * uniform. value must hold offset plus 16 times count floats in column-major order. GLES 2.0
     * requires transpose to be false; otherwise it raises GL_INVALID_VALUE and sets nothing.
     */
    public void uploadMVMatrix(int location, int count, boolean transpose, float[] value, int offset){
        GLES20.glUniformMatrix4fv(location, count, transpose, value, offset);
    }

    /**
     * Same contract as uploadMVMatrix; both forward unchanged to glUniformMatrix4fv, so either one
     * can set either matrix.
     */
    public void uploadProjMatrix(int location,int count,boolean transpose,float [] value,int offset){
        GLES20.glUniformMatrix4fv(location, count, transpose, value,offset);
    }

    /**
     * FloatBuffer.wrap shares the array instead of copying it; glUniformMatrix3fv reads 9 floats
     * as one column-major 3x3 matrix.
     */
    void uploadNormalMatrix(float[] value){

        FloatBuffer normalMatrix=FloatBuffer.wrap(value);

        // Send the normal matrix to the shader.
        GLES20.glUniformMatrix3fv(_uNMatrix,
                1,
                false,
                normalMatrix);
    }

    /**
     * Reads the first three floats of value as one vec3; uploadLightDir2 does the same for the
     * second light direction uniform.
     */
    void uploadLightDir1(float[] value){

        FloatBuffer lightDir=FloatBuffer.wrap(value);

        GLES20.glUniform3fv(_uLightDir1,1,lightDir);
    }

    void uploadLightDir2(float[] value){

        FloatBuffer lightDir = FloatBuffer.wrap(value);

        GLES20.glUniform3fv(_uLightDir2,1,lightDir);
    }

    /**
     * Ambient, diffuse and specular each send the first three floats of value as one vec3 through
     * glUniform3fv.
     */
    void uploadAmbient(float[] value){

       FloatBuffer ambient = FloatBuffer.wrap(value);

        GLES20.glUniform3fv(_uAmbient,1,ambient);
    }

    void uploadDiffuse(float[] value){

       FloatBuffer diffuse = FloatBuffer.wrap(value);

        GLES20.glUniform3fv(_uDiffuse, 1, diffuse);
    }

    void uploadSpecular(float[] value){

        FloatBuffer specular = FloatBuffer.wrap(value);

        GLES20.glUniform3fv(_uSpecular,1,specular);
    }

    /**
     * Scalar uniforms such as shininess and transparency go through glUniform1f unchanged; no
     * clamping or range check is done here.
     */
    void uploadShininess(float value){

        GLES20.glUniform1f(_shininess, value);
    }

    void uploadTransparency(float value){

        GLES20.glUniform1f(_transparency,value);
    }

    /**
     * startVertex is sent as a vec3, so value must supply at least three floats.
     */
    void uploadStartVertex(float[] value){

        FloatBuffer startVertex = FloatBuffer.wrap(value);

        GLES20.glUniform3fv(_startVertex,1,startVertex);
    }

    void uploadMeshSize(float value){

        GLES20.glUniform1f(_meshSize,value);
    }

    void uploadUVSize(float value){

        GLES20.glUniform1f(_uvSize,value);
    }

    /**
     * Sampler uniforms must be set with glUniform1i; the value is a texture unit index, for
     * example 0 for GL_TEXTURE0, not a texture object name.
     */
    void uploadSampler(int value){

        GLES20.glUniform1i(_uSampler,value);
    }

    /**
     * The flag is sent as a float through glUniform1f, not as an int or bool.
     */
    void uploadTextureFlag(float value){

        GLES20.glUniform1f(_textureFlag,value);
    }

    /**
     * A 4x4 matrix of 16 floats, read in column-major order because transpose is false.
     */
    void uploadWorldMatrix(float[] value){

        FloatBuffer _worldMatrix = FloatBuffer.wrap(value);

        // Send the world transformation matrix to the shader.
        GLES20.glUniformMatrix4fv(_uWorldMatrix,
                1,
                false,
                _worldMatrix);
    }

    void uploadWorldCenter(float[] value) {
        FloatBuffer worldCenter = FloatBuffer.wrap(value);

        GLES20.glUniform3fv(_worldCenter,1,worldCenter);
    }

    /**
     * Sent as an int through glUniform1i, unlike the float texture flag.
     */
    void uploadClipPlane(int value) {
        GLES20.glUniform1i(_clipPlane,value);
    }

    /**
     * flipClip and clipTrans are each sent as a vec3 of three floats.
     */
    void uploadFlipClip(float[] value){
        FloatBuffer flipClip = FloatBuffer.wrap(value);

        GLES20.glUniform3fv(_flipClip,1,flipClip);
    }

    void uploadClipTrans(float[] value){
        FloatBuffer clipTrans = FloatBuffer.wrap(value);

        GLES20.glUniform3fv(_clipTrans,1,clipTrans);
    }
}
