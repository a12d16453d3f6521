/*
 * Reads the "materials" file into container.materials: an int count, then fixed records of 17
 * little-endian floats (68 bytes), each stored at its index.
 */
package com.melrilix.parser;

import com.melrilix.data.Container;
import com.melrilix.glovius.lib.LoadLocalFileTask;
import com.melrilix.utils.LocalFolder;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;

public class MaterialParser {
    // data caches to speed up loading of arrays from streams
    private MeshDataCache meshCache = new MeshDataCache();

    public boolean parse(Container container, String mapPath, LoadLocalFileTask task) {
        LittleEndianDataInputStream dataInputStream;

        try {
            dataInputStream = new LittleEndianDataInputStream(new BufferedInputStream(new FileInputStream(new File(LocalFolder.currentUnzipFilePath + "/", "materials").toString())), meshCache);

                int numMaterials = dataInputStream.readInt();

                for (int i = 0; i < numMaterials; i++) {
                    // Cancellation is checked before each material and returns false; materials
                    // already read stay.
                    if (task.isCancelled()) {
                        return false;
                    }
                    // Each material gets its own array because the list keeps a reference to it.
                    float mat[] = new float[17];
                    dataInputStream.readFloats(mat);
                    container.materials.add(i, mat);
                }
        } catch (Exception e) {
            return false;
        }
        return true;
    }
}
