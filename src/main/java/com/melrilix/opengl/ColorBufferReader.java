/*
 * Reads a rectangle of the current framebuffer as RGBA bytes and returns it as one int per pixel,
 * with rows reversed and two colour channels exchanged.
 */
package com.melrilix.opengl;

import java.nio.Buffer;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

public class ColorBufferReader {
    public int[] read(int x, int y, int width, int height, GL10 gl) {
        int[] bitmap = new int[width * height];
        int[] buf = new int[width * height];
        IntBuffer ib = IntBuffer.wrap(buf);
        ((Buffer) ib).position(0);
        gl.glReadPixels(x, y, width, height, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, ib);
        int q = 0;
        // Flip rows vertically and swap the red and blue channels
        for (int i = 0; i < height; i++) {
            for (int ib_offset = i * width, j = 0; j < width; j++) {
                int pix = buf[ib_offset + j];
                // q always equals i, so source row i is written to destination row height-1-i;
                // with height 4, row 0 goes to row 3.
                bitmap[(((height - q) - 1) * width) + j] = ((-16711936) & pix) | ((16711680 & pix) >> 16) | ((pix << 16) & 16711680);
            }
            q++;
        }
        return bitmap;
    }
}
