/*
 * Loads tables of 64-bit mesh offsets into container.meshOffsets, one long array per mesh file. A
 * single "meshes" file is used when present. Otherwise the numbered files "meshes0", "meshes1" and
 * so on are read in order until the first missing number. Each file starts with an int count
 * followed by that many little-endian longs.
 */
package com.melrilix.parser;

import com.melrilix.data.Container;
import com.melrilix.glovius.lib.LoadLocalFileTask;
import com.melrilix.utils.LocalFolder;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;

public class MeshOffsetParser {
    // data caches to speed up loading of arrays from streams
    private MeshDataCache meshCache = new MeshDataCache();

    public boolean parse(Container container, String meshPath, LoadLocalFileTask task) {
        if (new File(LocalFolder.currentUnzipFilePath + "/", "meshes").exists()) {
            long[] offsets = read(container, task, "meshes", meshPath);
            // Returns false when reading fails, and otherwise whatever the add call returns.
            return offsets != null && container.meshOffsets.add(offsets);
        } else {
            int i = 0;

            String meshFileName = "meshes" + 0;

            File f = new File(LocalFolder.currentUnzipFilePath + "/", meshFileName);

            // A gap ends the scan, so with meshes0 and meshes2 only meshes0 is read. If no mesh
            // file exists at all, the method returns true and adds nothing.
            while (f.exists()) {
                long[] offsets = read(container, task, meshFileName, meshPath);
                if (offsets == null)
                    return false;
                container.meshOffsets.add(offsets);
                i++;
                meshFileName = "meshes" + i;

                f  = new File(LocalFolder.currentUnzipFilePath + "/", meshFileName);
            }
        }
        return true;
    }

    private long[] read(Container container, LoadLocalFileTask task, String fileName, String meshPath) {
        LittleEndianDataInputStream dataInputStream;
        long[] meshOffset = null;

        try {
            File file = new File(LocalFolder.currentUnzipFilePath + "/", fileName);
            dataInputStream = new LittleEndianDataInputStream(new BufferedInputStream(new FileInputStream(file.toString())), meshCache);

            int size = dataInputStream.readInt();
            // Each offset takes 8 bytes, so an 800-byte file allows at most 100 offsets; larger or
            // negative counts give null.
            if (size < 0 || size > file.length() / Long.BYTES) {
                return null;
            }
            meshOffset = new long[size];

            for (int j = 0; j < size; j++) {
                // On cancellation the array is returned with its unread slots still 0.
                if(task.isCancelled()) {
                    return meshOffset;
                }

                long offset = dataInputStream.readLong();
                meshOffset[j] = offset;
            }
        } catch (Exception e) {
            return null;
        }
        return meshOffset;
    }
}
