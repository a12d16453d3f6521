package com.melrilix.parser;

import com.melrilix.data.Mesh;
import com.melrilix.utils.LocalFolder;

import java.io.File;
import java.io.FileInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class MeshParser {
    private MeshDataCache meshCache = new MeshDataCache();

    public boolean parse(int meshIndex, Long offset, Mesh mesh) {
        if (new File(LocalFolder.currentUnzipFilePath + "/", "meshes").exists()) {
            return read(offset, mesh, "meshes");
        } else {
            String meshFileName = "meshes" + meshIndex;
            File f = new File(LocalFolder.currentUnzipFilePath + "/", meshFileName);

            if (f.exists()) {
                return read(offset, mesh, meshFileName);
            } else {
                return false;
            }
        }
    }

    private boolean read(Long offset, Mesh mesh, String fileName) {
        LittleEndianDataInputStream dataInputStream;
        File file = new File(LocalFolder.currentUnzipFilePath + "/", fileName);

        try (FileInputStream in = new FileInputStream(file.toString())) {
            long fileLength = file.length();
            dataInputStream = new LittleEndianDataInputStream(in, meshCache);
            long skipOffset = dataInputStream.skip(offset);

            while (skipOffset != offset) {
                skipOffset += dataInputStream.skip(offset - skipOffset);
            }

            float[] positionsNormalsData = null;

            int numberNormalsWithoutUV = dataInputStream.readInt();

            if (numberNormalsWithoutUV > 0) {
                if ((long) numberNormalsWithoutUV * 6 * Float.BYTES > fileLength) {
                    return false;
                }
                mesh.type = Mesh.Type.VN;
                positionsNormalsData = new float[numberNormalsWithoutUV * 6];
                dataInputStream.readFloats(positionsNormalsData);
            }

            int numberNormalsWithUV = dataInputStream.readInt();

            if (numberNormalsWithUV > 0) {
                if ((long) numberNormalsWithUV * 10 * Float.BYTES > fileLength) {
                    return false;
                }
                mesh.type = Mesh.Type.VNC;
                positionsNormalsData = new float[numberNormalsWithUV * 10];
                dataInputStream.readFloats(positionsNormalsData);
            }

            int numberNormalsWithTangents = dataInputStream.readInt();

            if (numberNormalsWithTangents > 0) {
                if ((long) numberNormalsWithTangents * 8 * Float.BYTES > fileLength) {
                    return false;
                }
                mesh.type = Mesh.Type.VNT;
                positionsNormalsData = new float[numberNormalsWithTangents * 8];
                dataInputStream.readFloats(positionsNormalsData);
            }

            mesh.buffer = ByteBuffer.allocateDirect(positionsNormalsData.length * Float.BYTES).order(ByteOrder.nativeOrder()).asFloatBuffer().put(positionsNormalsData);

            mesh.buffer.position(0);
        } catch (Exception e) {
            return false;
        }

        return true;
    }
}
