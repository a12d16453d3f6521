/*
 * Reads the "matpartplpairmap" file into container.matPartPlPairMap. The file holds a group count,
 * then for each group a pair count and that many pairs of little-endian ints. Each group is stored
 * as a list at its index.
 */
package com.melrilix.parser;

import android.util.Pair;

import com.melrilix.data.Container;
import com.melrilix.glovius.lib.LoadLocalFileTask;
import com.melrilix.utils.LocalFolder;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

public class MatPartPlPairMapParser {
    // data caches to speed up loading of arrays from streams
    private MeshDataCache meshCache = new MeshDataCache();

    public boolean parse(Container container, LoadLocalFileTask task, String mapPath) {
        LittleEndianDataInputStream dataInputStream;

        try {
            dataInputStream = new LittleEndianDataInputStream(new BufferedInputStream(new FileInputStream(new File(LocalFolder.currentUnzipFilePath + "/", "matpartplpairmap").toString())), meshCache);

                int numMaterialParts = dataInputStream.readInt();

                for (int i = 0; i < numMaterialParts; i++) {
                    ArrayList<Pair<Integer, Integer>> entry = new ArrayList<Pair<Integer, Integer>>();

                    // Cancellation is checked before each group and before each pair. A group
                    // cancelled part way is never added, but the finished groups stay in the
                    // container.
                    if (task.isCancelled()) {
                        return false;
                    }
                    int numMatParts = dataInputStream.readInt();

                    for (int j = 0; j < numMatParts; j++) {
                        if (task.isCancelled()) {
                            return false;
                        }

                        // Arguments are evaluated left to right, so the first int read is the
                        // pair's first value.
                        Pair<Integer, Integer> pair = new Pair<Integer, Integer>(dataInputStream.readInt(), dataInputStream.readInt());
                        entry.add(pair);
                    }
                    container.matPartPlPairMap.add(i, entry);
                }
        } catch (Exception e) {
            return false;
        }

        return true;
    }
}
