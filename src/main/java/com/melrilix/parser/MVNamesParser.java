/*
 * Reads the "mvnames" file into container.mvNames as Pair entries of index and name. Each name is
 * stored as an int byte length followed by that many UTF-8 bytes.
 */
package com.melrilix.parser;

import android.util.Pair;

import com.melrilix.data.Container;
import com.melrilix.glovius.lib.LoadLocalFileTask;
import com.melrilix.utils.LocalFolder;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;

public class MVNamesParser {
    // data caches to speed up loading of arrays from streams
    private MeshDataCache meshCache = new MeshDataCache();

    /**
     * Reads all available model view names into the container
     */
    public boolean parse(Container container, LoadLocalFileTask task, String modelPath) {
        LittleEndianDataInputStream dataInputStream;

        try {
            File file = new File(LocalFolder.currentUnzipFilePath, "mvnames");
            long fileLength = file.length();
            dataInputStream = new LittleEndianDataInputStream(new BufferedInputStream(new FileInputStream(file.toString())), meshCache);

                int numMVCameras = dataInputStream.readInt();

                for (int i = 0; i < numMVCameras; i++) {
                    // Cancellation is checked before each name and returns false; names already
                    // added stay.
                    if (task.isCancelled()) {
                        return false;
                    }
                    int sizeName = dataInputStream.readInt();
                    // No name can be longer than the whole file, so such lengths are rejected
                    // before readString allocates.
                    if (sizeName < 0 || sizeName > fileLength) {
                        return false;
                    }
                    String name = dataInputStream.readString(sizeName);

                    // The key is the loop index, not a value read from the file.
                    Pair entry = new Pair<>(i, name);
                    container.mvNames.add(i, entry);
                }
        } catch (Exception e) {
            return false;
        }
        return true;
    }
}
