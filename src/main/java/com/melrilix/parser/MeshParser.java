/*
 * Reads one mesh's vertex data from a mesh file at a given byte offset into a Mesh, setting its
 * type and a float buffer. The file is chosen as in MeshOffsetParser: "meshes" if present,
 * otherwise "meshes" followed by the index. At the offset come three blocks. Each block is an int
 * vertex count followed by 6, 10 or 8 floats per vertex, for the VN, VNC and VNT types in that
 * order.
 */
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

        // try-with-resources closes the file stream on every path, including the early returns.
        try (FileInputStream in = new FileInputStream(file.toString())) {
            long fileLength = file.length();
            dataInputStream = new LittleEndianDataInputStream(in, meshCache);
            long skipOffset = dataInputStream.skip(offset);

            // skip may move fewer bytes than asked, so it is repeated until the full offset has
            // been consumed.
            while (skipOffset != offset) {
                skipOffset += dataInputStream.skip(offset - skipOffset);
            }

            float[] positionsNormalsData = null;

            int vnVertexCount = dataInputStream.readInt();

            // Blocks with a count of zero or less are skipped. When several blocks are non-empty,
            // the later one replaces both the data and the type.
            if (vnVertexCount > 0) {
                // The product is computed as a long so that a large count cannot wrap around. For
                // example, 100 VN vertices need 2400 bytes, which must not exceed the file length.
                if ((long) vnVertexCount * 6 * Float.BYTES > fileLength) {
                    return false;
                }
                mesh.type = Mesh.Type.VN;
                positionsNormalsData = new float[vnVertexCount * 6];
                dataInputStream.readFloats(positionsNormalsData);
            }

            int vncVertexCount = dataInputStream.readInt();

            if (vncVertexCount > 0) {
                if ((long) vncVertexCount * 10 * Float.BYTES > fileLength) {
                    return false;
                }
                mesh.type = Mesh.Type.VNC;
                positionsNormalsData = new float[vncVertexCount * 10];
                dataInputStream.readFloats(positionsNormalsData);
            }

            int vntVertexCount = dataInputStream.readInt();

            if (vntVertexCount > 0) {
                if ((long) vntVertexCount * 8 * Float.BYTES > fileLength) {
                    return false;
                }
                mesh.type = Mesh.Type.VNT;
                positionsNormalsData = new float[vntVertexCount * 8];
                dataInputStream.readFloats(positionsNormalsData);
            }

            // If all three counts are zero or less, the array is still null, so this line throws
            // and the method returns false. Otherwise put copies the floats into a direct buffer
            // in native byte order.
            mesh.buffer = ByteBuffer.allocateDirect(positionsNormalsData.length * Float.BYTES).order(ByteOrder.nativeOrder()).asFloatBuffer().put(positionsNormalsData);

            // put leaves the position at the end, so it is moved back to 0 so that readers start
            // at the first float.
            mesh.buffer.position(0);
        } catch (Exception e) {
            return false;
        }

        return true;
    }
}
