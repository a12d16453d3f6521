/*
 * Reads the "meshtypes" file into container.meshTypes: an int count followed by one int type code
 * per mesh, each stored at its index.
 */
package com.melrilix.parser;

import com.melrilix.data.Container;
import com.melrilix.glovius.lib.LoadLocalFileTask;
import com.melrilix.utils.LocalFolder;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;

public class MeshTypesParser {
    // data caches to speed up loading of arrays from streams
    private MeshDataCache meshCache = new MeshDataCache();

    public boolean parse(Container container, LoadLocalFileTask task, String mapPath) {
        LittleEndianDataInputStream dataInputStream;

        try {
            dataInputStream = new LittleEndianDataInputStream(new BufferedInputStream(new FileInputStream(new File(LocalFolder.currentUnzipFilePath + "/", "meshtypes").toString())), meshCache);

                // Read mesh type count
                int numMeshTypes = dataInputStream.readInt();

                for (int i = 0; i < numMeshTypes; i++) {
                    // Cancellation is checked before each value and returns false; values already
                    // read stay.
                    if (task.isCancelled()) {
                        return false;
                    }

                    int meshType = dataInputStream.readInt();

                    container.meshTypes.add(i, meshType);
                }
        } catch (Exception e) {
            return false;
        }

        return true;
    }

}
