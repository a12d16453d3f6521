/*
 * Pairs a compiled mesh with its file index, offset and native buffer-data flag.
 */
package com.melrilix.opengl;

public class GLMeshOffsetFile {
    public GLMesh glMesh;
    public long [] offsets;
    public int fileIndex;
    public boolean hasBufferData;
    public Long meshOffset;
}
