package com.melrilix.parser;

/**
 * Holds the byte array that LittleEndianDataInputStream reuses for bulk reads; it stays null until
 * the first such read.
 */
public class MeshDataCache {
    public byte[] cache;
}
