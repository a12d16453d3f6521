/*
 * Builds one GLMeshOffsetFile entry per mesh offset by asking native code to read each mesh file
 * from the current unzip folder. It also releases compiled mesh buffers through MeshRenderer.
 */
package com.melrilix.opengl;

import com.melrilix.utils.LocalFolder;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class MeshCompiler {
    public void delete(GL10 gl, ArrayList<GLMeshOffsetFile> glMeshes) {
        for (int i = 0; i < glMeshes.size(); i++)
            MeshRenderer.deleteBuffer(gl, glMeshes.get(i).glMesh);
    }

    public ArrayList<GLMeshOffsetFile> compile(GL10 gl, ArrayList<long[]> meshes) {
        ArrayList<GLMeshOffsetFile> offsets = new ArrayList<>();
        int index = 0;
        for (int i = 0; i < meshes.size(); i++) {
            long[] fileOffsets = meshes.get(i);
            // The file name is the list index as text, so meshes.get(2) reads file "2" under the
            // unzip path.
            long bufferLength = NativeAPIs.readMeshes(Integer.toString(i), fileOffsets, LocalFolder.currentUnzipFilePath + "/");
            int offsetlistIndex = 0;
            // One entry per offset; hasBufferData marks entries within the range read natively
            for (long offset : fileOffsets) {
                GLMeshOffsetFile offsetFile = new GLMeshOffsetFile();
                offsetFile.fileIndex = i;
                offsetFile.meshOffset = offset;
                // An offset is marked as having data when its position in the file's list is at
                // most the returned length; with length 2, positions 0, 1 and 2 qualify.
                offsetFile.hasBufferData = (offsetlistIndex <= bufferLength);
                offsets.add(index, offsetFile);

                index++;
                offsetlistIndex++;
            }
        }
        return offsets;
    }
}
