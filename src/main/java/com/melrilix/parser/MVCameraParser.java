/*
 * Reads the "mvcameras" file into container.mvCameras, one float array per camera at its index.
 * Each record starts with an id and a type. Type 1 gives a 10-float array of three 3-float vectors
 * plus the id. Any other type gives a 17-float array of a 16-float matrix plus the id, so the
 * array length is the only sign of which kind was stored.
 */
package com.melrilix.parser;

import com.melrilix.data.Container;
import com.melrilix.glovius.lib.LoadLocalFileTask;
import com.melrilix.math.VectorUtils;
import com.melrilix.utils.LocalFolder;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;

public class MVCameraParser {
    // data caches to speed up loading of arrays from streams
    private MeshDataCache meshCache = new MeshDataCache();

    public boolean parse(Container container, LoadLocalFileTask task, String mapPath) {
        LittleEndianDataInputStream dataInputStream;

        try {
            dataInputStream = new LittleEndianDataInputStream(new BufferedInputStream(new FileInputStream(new File(LocalFolder.currentUnzipFilePath, "mvcameras").toString())), meshCache);

                // Read model view cameras
                int numMVCameras = dataInputStream.readInt();

                // The task's cancel flag is checked once per camera, after its id and type are
                // read; cancelling returns false.
                for (int i = 0; i < numMVCameras; i++) {
                    int id = dataInputStream.readInt();
                    int type = dataInputStream.readInt();

                    if (task.isCancelled()) {
                        return false;
                    }

                    // Type 1 reads 36 bytes of vectors; every other type reads 64 bytes of matrix.
                    if (type == 1) {
                        float[] MVCamera3D = new float[10];
                        float[] tempVector = new float[3];

                        // Store pos (3 float)
                        dataInputStream.readFloats(tempVector);
                        new VectorUtils().copy(tempVector, MVCamera3D, 0);

                        // Store dir (3 float)
                        dataInputStream.readFloats(tempVector);
                        new VectorUtils().copy(tempVector, MVCamera3D, 3);

                        // Store up (3 float)
                        dataInputStream.readFloats(tempVector);
                        new VectorUtils().copy(tempVector, MVCamera3D, 6);

                        // Store model view camera id (1 float)
                        MVCamera3D[9] = id;

                        container.mvCameras.add(i, MVCamera3D);
                    } else {
                        float[] MVCamera2D = new float[17];
                        float[] tempMatrix = new float[16];

                        // Store matrix (16 float)
                        dataInputStream.readFloats(tempMatrix);

                        new VectorUtils().copy(tempMatrix, MVCamera2D, 0);

                        // Stored as a float, the id is exact only up to a magnitude of 16777216
                        // (2^24), as is the id in slot 9 of the type 1 array.
                        MVCamera2D[16] = id;

                        container.mvCameras.add(i, MVCamera2D);
                    }
                }
        } catch (Exception e) {
            return false;
        }
        return true;
    }
}
