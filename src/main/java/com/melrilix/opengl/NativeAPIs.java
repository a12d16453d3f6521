/*
 * Declares static native entry points for mesh reading, mesh and pick rendering, profile drawing,
 * texture creation and a per-mesh compute step. Callers pass GL attribute and uniform locations,
 * mesh indices or handles, file names and folder paths. Each render call therefore expects the
 * locations of the shader program currently in use.
 */
package com.melrilix.opengl;

public class NativeAPIs {
	
	public static native long readMeshes(String fileIndex, long[] offsets, String folderPath);
	
	public static native void renderProfile(int vertexPosAttrib);
	
	public static native void resetProfileData();

	public static native void meshRender(int vertexPosAttrib, int vertexNormalAttrib, int startVertexUniform,int meshSizeUniform,int uvSizeUniform,int textureCoordAttrib,long meshIndex, String fileIndex, String folderPath);
	
	public static native void pickMeshRender(int vertexPosAttrib, int startVertexUniform, int meshSizeUniform,long meshIndex, String fileIndex, String folderPath);

	public static native void meshRenderFromFile(int numMeshes, int lightDir1, int lightDir2, int textureFlag,long mesh, int cleanup);

    public static native void addGLMeshOffsets();

    public static native void reset();

    public static native long createTextureBuffer(String fileName);

    public static native void renderTexture(int materialIndex, int textureFlagUniform, int samplerUniform);

    public static native void compute(int meshIndex, float[] clipPlane, float[] worldTransform);

}
