package com.melrilix.measurement;

/**
 * An RGBA colour with one byte, 0 to 255, per channel.
 */
public class Color {
    private int r, g, b, a;

    public int getR() { return r; }

    public void setR(int r) { this.r = r; }

    public int getG() { return g; }

    public void setG(int g) { this.g = g; }

    public int getB() { return b; }

    public void setB(int b) { this.b = b; }

    public int getA() { return a; }

    public void setA(int a) { this.a = a; }
}
