package com.melrilix.opengl;

/**
 * Static bindings to functions implemented in native code. The native library must already be
 * loaded before any call, or the JVM throws UnsatisfiedLinkError.
 */
public class NativeAPIs {
	
	public static native long readMeshes(String filePath, long[] model, String unique);
	
	public static native void renderProfile(int startTime);
	
	public static native void resetProfileData();

	public static native void meshRender(int numMeshes, int lightDir1, int lightDir2, int worldCenter,int clipPlane,int clipPlaneCoeff,long mesh, String meshfilePath, String uniqueId);
	
	public static native void pickMeshRender(int numMeshes, int uMVMatrix, int worldCenter,long mesh, String meshfilePath, String uniqueId);

	public static native void meshRenderFromFile(int numMeshes, int lightDir1, int lightDir2, int textureFlag,long mesh, int cleanup);

    public static native void addGLMeshOffsets();

    public static native void reset();

    public static native long createTextureBuffer(String fileName);

    public static native void renderTexture(int textureId, int size, int width);

    public static native void compute(int index, float[] compute, float[] size);

}
