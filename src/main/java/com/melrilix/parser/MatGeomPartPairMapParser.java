/*
 * Reads the "matpartgeompairmap" file into container.matGeomPartPairMap. The file holds a group
 * count, then for each group a pair count and that many pairs of little-endian ints. Each group is
 * stored as a list of pairs at its index.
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

public class MatGeomPartPairMapParser {
    // data caches to speed up loading of arrays from streams
    private MeshDataCache meshCache = new MeshDataCache();

    public boolean parse(Container container, String mapPath, LoadLocalFileTask task) {
        LittleEndianDataInputStream dataInputStream;

        try {
            dataInputStream = new LittleEndianDataInputStream(new BufferedInputStream(new FileInputStream(new File(LocalFolder.currentUnzipFilePath + "/", "matpartgeompairmap").toString())), meshCache);

                int numMaterialParts = dataInputStream.readInt();

                for (int i = 0; i < numMaterialParts; i++) {
                    ArrayList<Pair<Integer, Integer>> entry = new ArrayList<Pair<Integer, Integer>>();
                    // A zero or negative count skips the inner loop, but the empty group is still
                    // added.
                    int numMatParts = dataInputStream.readInt();

                    for (int j = 0; j < numMatParts; j++) {
                        // Java evaluates constructor arguments left to right, so the first int
                        // read becomes the pair's first value.
                        Pair<Integer, Integer> pair = new Pair<Integer, Integer>(dataInputStream.readInt(), dataInputStream.readInt());
                        entry.add(pair);
                    }
                    container.matGeomPartPairMap.add(i, entry);
                }
        } catch (Exception e) {
            return false;
        }
        return true;
    }
}
