package com.melrilix.opengl;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Writes a small model in the viewer's binary format (little-endian): an assembly (node 0) with
 * "Cube A" (node 1, mesh 0, opaque) and "Cube B" (node 2, moved +1 in x, mesh 1, transparent),
 * one edge on node 1 and two points on node 2. Units: mm; file type 5 (default view angles).
 */
class TestModel {
    final Map<String, byte[]> files = new LinkedHashMap<>();

    TestModel() {
        files.put("property", new Bin().i(5).s("Fileversion").s("2.0").s("Author").s("test")
                .s("Application").s("test").s("CADType").s("5").s("Units").s("3").bytes());
        files.put("nodemap", new Bin().i(3).i(2, 1, 2).i(0).i(0).bytes());
        files.put("bboxes", new Bin().i(3).f(0, 0, 0, 2, 2, 2).f(0, 0, 0, 1, 1, 1).f(0, 0, 0, 1, 2, 0.5f).bytes());
        Bin transforms = new Bin().i(3);
        for (int node = 0; node < 3; node++)
            transforms.f(1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, node == 2 ? 1 : 0, 0, 0, 1).i(0);
        files.put("transforms", transforms.bytes());
        files.put("materials", new Bin().i(2).f(material(1)).f(material(0.5f)).bytes());
        // two meshes of one triangle each; the header is 4 + 2*8 bytes, a record 84 bytes
        Bin meshes = new Bin().i(2).l(20).l(104);
        for (int m = 0; m < 2; m++)
            meshes.i(3).f(0, 0, 0, 0, 0, 1, 1, 0, 0, 0, 0, 1, 0, 1, 0, 0, 0, 1).i(0).i(0);
        files.put("meshes", meshes.bytes());
        files.put("geompartmap", new Bin().i(2).i(1, 1).i(1, 2).bytes());
        files.put("matpartgeompairmap", new Bin().i(2).i(1, 0, 1).i(1, 1, 2).bytes());
        files.put("polylines", new Bin().i(1).l(0).i(2).f(0, 0, 0, 1, 0, 0).i(2, 0, 2).bytes());
        files.put("nodepolylinemap", new Bin().i(3).i(0).i(1, 0).i(0).bytes());
        files.put("nodenames", new Bin().i(3).s("Assembly").s("Cube A").s("Cube B").bytes());
        files.put("entitylines", new Bin().i(1).i(0).i(1).i(1).i(0).f(0, 0, 0, 1, 0, 0, 1).bytes());
        files.put("points", new Bin().i(2).f(0, 0, 0, 1, 1, 1).bytes());
        files.put("nodePoints", new Bin().i(3).i(0).i(0).i(2, 0, 1).bytes());
    }

    private static float[] material(float alpha) {
        return new float[]{0.2f, 0.2f, 0.2f, 1, 0.5f, 0.5f, 0.8f, alpha, 1, 1, 1, 1, 0, 0, 0, 1, 20};
    }

    /** Writes every file into the folder. */
    File writeTo(File folder) throws Exception {
        folder.mkdirs();
        for (Map.Entry<String, byte[]> file : files.entrySet())
            try (FileOutputStream out = new FileOutputStream(new File(folder, file.getKey()))) {
                out.write(file.getValue());
            }
        return folder;
    }

    /** Writes every file as an entry at the root of a zip archive. */
    File zipTo(File archive) throws Exception {
        archive.getParentFile().mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(archive))) {
            for (Map.Entry<String, byte[]> file : files.entrySet()) {
                zip.putNextEntry(new ZipEntry(file.getKey()));
                zip.write(file.getValue());
            }
        }
        return archive;
    }

    /** Little-endian writer: i = int, l = long, f = float, s = length-prefixed UTF-8 string. */
    static class Bin {
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();

        private Bin put(int size, java.util.function.Consumer<ByteBuffer> value) {
            ByteBuffer b = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
            value.accept(b);
            out.write(b.array(), 0, size);
            return this;
        }

        Bin i(int... values) {
            for (int v : values) put(4, b -> b.putInt(v));
            return this;
        }

        Bin l(long v) {
            return put(8, b -> b.putLong(v));
        }

        Bin f(float... values) {
            for (float v : values) put(4, b -> b.putFloat(v));
            return this;
        }

        Bin s(String value) {
            byte[] utf8 = value.getBytes(StandardCharsets.UTF_8);
            i(utf8.length);
            out.write(utf8, 0, utf8.length);
            return this;
        }

        byte[] bytes() {
            return out.toByteArray();
        }
    }
}
