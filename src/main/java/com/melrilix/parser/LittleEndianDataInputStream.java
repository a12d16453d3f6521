/*
 * Wraps an InputStream in a DataInputStream and decodes little-endian ints, longs and floats by
 * assembling the bytes itself. Single values go through an 8-byte buffer owned by the instance.
 * Bulk reads use the byte array held in the supplied MeshDataCache, which grows as needed and is
 * shared with every stream built on the same cache.
 */
package com.melrilix.parser;

import java.io.IOException;
import java.io.InputStream;

public class LittleEndianDataInputStream {
    private java.io.DataInputStream input;
    private byte buffer[];
    private MeshDataCache meshDataCache;

    public LittleEndianDataInputStream(java.io.InputStream in, MeshDataCache meshCache) {
        this.input = new java.io.DataInputStream(in);
        this.buffer = new byte[8];
        this.meshDataCache = meshCache;
    }

    /**
     * Reads an unsigned 16-bit value from 2 bytes, low byte first; bytes 0x34, 0x12 give 0x1234 =
     * 4660.
     */
    public final int readInt2byte() throws IOException {
        input.readFully(buffer, 0, 2);

        return ((buffer[1] & 0xff) << 8) + (buffer[0] & 0xff);
    }

    public final char readChar() throws IOException {
        input.readFully(buffer, 0, 1);
        return (char) (buffer[0] & 0xff);
    }

    /**
     * Uses a fresh array rather than the shared buffer because the caller sets the length; a
     * negative length throws.
     */
    public final String readString(int numBytes) throws IOException {
        byte[] buffer = new byte[numBytes];
        input.readFully(buffer, 0, numBytes);
        return new String(buffer, "UTF-8");
    }

    /**
     * Low byte first. Only the top byte keeps its sign, so FF FF FF FF yields -1 and 01 00 00 00
     * yields 1.
     */
    public final int readInt() throws IOException {
        input.readFully(buffer, 0, 4);
        return ((buffer[3]) << 24) + ((buffer[2] & 0xff) << 16) + ((buffer[1] & 0xff) << 8) + (buffer[0] & 0xff);
    }

    /**
     * The cache is replaced only when it is too small and is never shrunk. Each bulk read
     * overwrites its contents; reading 3 ints needs 12 bytes.
     */
    public final void readInts(int[] dest) throws IOException {
        if (meshDataCache.cache == null) {
            meshDataCache.cache = new byte[dest.length*4];
        } else if (meshDataCache.cache.length < dest.length*4) {
            meshDataCache.cache = new byte[dest.length*4];
        }

        input.readFully(meshDataCache.cache, 0, dest.length * 4);

        for (int i = 0; i < dest.length; i++)
            dest[i] = ((meshDataCache.cache[i*4+3]) << 24) + ((meshDataCache.cache[i*4+2] & 0xff) << 16) + ((meshDataCache.cache[i*4+1] & 0xff) << 8) + (meshDataCache.cache[i*4+0] & 0xff);
    }

    /**
     * Uses the same layout as readInt over 8 bytes. Each byte is widened to long before shifting
     * so the high bytes are not lost.
     */
    public final long readLong() throws IOException {
        input.readFully(buffer, 0, 8);
        return (((long) buffer[7]) << 56) + ((((long) buffer[6]) & 0xff) << 48) + ((((long) buffer[5]) & 0xff) << 40) + ((((long) buffer[4]) & 0xff) << 32) + ((((long) buffer[3]) & 0xff) << 24)
                + ((((long) buffer[2]) & 0xff) << 16) + ((((long) buffer[1]) & 0xff) << 8) + (((long) buffer[0]) & 0xff);
    }

    /**
     * Reinterprets the little-endian int bits as an IEEE 754 float.
     */
    public final float readFloat() throws IOException {
        return Float.intBitsToFloat(readInt());
    }

    /**
     * Buffers like readInts and converts each 4-byte group with Float.intBitsToFloat.
     */
    public void readFloats(float[] dest) throws IOException {
        if (meshDataCache.cache == null) {
            meshDataCache.cache = new byte[dest.length*4];
        } else if (meshDataCache.cache.length < dest.length*4) {
            meshDataCache.cache = new byte[dest.length*4];
        }

        input.readFully(meshDataCache.cache, 0, dest.length * 4);

        for (int i = 0; i < dest.length; i++)
            dest[i] = Float.intBitsToFloat(((meshDataCache.cache[i*4+3]) << 24) + ((meshDataCache.cache[i*4+2] & 0xff) << 16) + ((meshDataCache.cache[i*4+1] & 0xff) << 8) + (meshDataCache.cache[i*4+0] & 0xff));
    }

    public long skip(long offset) throws IOException {
        input.markSupported();
        return input.skip(offset);
    }

    public void resetPos() {
        try {
            input.reset();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads a single byte with input.read(). End of stream gives -1; an IOException is printed and
     * gives 0.
     */
    public short readShort() {
        int value;
        try {
            value = input.read();
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }

        return (short) value;
    }
}
