/*
 * Reads a file of int arrays: a count, then for each entry a length and that many little-endian
 * ints. Each array is added to the list at its own index.
 */
package com.melrilix.parser;

import com.melrilix.utils.LocalFolder;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

public class IdIdsMapReader {
	// data caches to speed up loading of arrays from streams
	private MeshDataCache meshCache = new MeshDataCache();

	public boolean read(String mapFileName, ArrayList<int[]> list, String filename) {
		LittleEndianDataInputStream dataInputStream;
		
		try {
			File file = new File(LocalFolder.currentUnzipFilePath + "/", mapFileName);
			// No entry can hold more ints than the file has 4-byte words; for example, a 400-byte
			// file allows at most 100. Longer or negative lengths return false before any array is
			// allocated.
			long maxIDs = file.length() / Integer.BYTES;
			dataInputStream = new LittleEndianDataInputStream(new BufferedInputStream(new FileInputStream(file.toString())), meshCache);
			int numIDs = dataInputStream.readInt();
			for (int i = 0; i < numIDs; i++) {
				int sizeIDs = dataInputStream.readInt();
				if (sizeIDs < 0 || sizeIDs > maxIDs)
					return false;
				int[] ids = new int[sizeIDs];
				dataInputStream.readInts(ids);
				list.add(i, ids);
			}
		} catch (Exception e) {
			return false;
		}

		return true;
	}
}
