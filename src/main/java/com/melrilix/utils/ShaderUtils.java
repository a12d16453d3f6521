package com.melrilix.utils;

import android.opengl.GLES20;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Reads GLSL sources from res/raw and compiles, links and selects shader programs. The
 * resources are read through the viewer client's activity, so it must be registered first.
 */
public class ShaderUtils {

    /**
     * Returns the text of the raw resource, or null when it cannot be read.
     */
    public static String readGLSLResource(int rawId) {
        try {
            InputStream in = ViewerClientHolder.getClient().getActivity().getResources().openRawResource(rawId);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1)
                out.write(buffer, 0, read);
            in.close();
            return out.toString("UTF-8");
        } catch (Exception e) {
            Log.e("ShaderUtils", "Could not read shader resource " + rawId, e);
            return null;
        }
    }

    /**
     * Compiles a shader of the given type (GL_VERTEX_SHADER or GL_FRAGMENT_SHADER). Returns 0 on
     * failure.
     */
    public static int loadShader(String source, int type) {
        if (source == null)
            return 0;
        int shader = GLES20.glCreateShader(type);
        if (shader == 0)
            return 0;
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        if (compiled[0] == 0) {
            Log.e("ShaderUtils", "Could not compile shader: " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }

    /**
     * Links the two shaders into a program. Returns 0 on failure.
     */
    public static int setup(int vertexShader, int fragmentShader) {
        int program = GLES20.glCreateProgram();
        if (program == 0)
            return 0;
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);
        int[] linked = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linked, 0);
        if (linked[0] == 0) {
            Log.e("ShaderUtils", "Could not link program: " + GLES20.glGetProgramInfoLog(program));
            GLES20.glDeleteProgram(program);
            return 0;
        }
        return program;
    }

    public static void use(int program) {
        GLES20.glUseProgram(program);
    }
}
