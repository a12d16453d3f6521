/*
 * Reads a little-endian int count, then that many ints, from the named file under
 * LocalFolder.currentUnzipFilePath into a list with one Integer per index.
 */
package com.melrilix.parser;

import com.melrilix.utils.LocalFolder;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

public class IdIdMapReader {
	// data caches to speed up loading of arrays from streams
	private MeshDataCache meshCache = new MeshDataCache();

	/**
	 * Returns false on any exception, such as a short file, and keeps the values already added.
	 * list.add(i, …) throws if i is above the list size, so the list should start empty.
	 */
	public boolean read(String mapFileName, ArrayList<Integer> list, String filename) {
		LittleEndianDataInputStream dataInputStream;
		
		try {
			dataInputStream = new LittleEndianDataInputStream(new BufferedInputStream(new FileInputStream(new File(LocalFolder.currentUnzipFilePath + "/", mapFileName).toString())), meshCache);
			int numIDs = dataInputStream.readInt();
			for (int i = 0; i < numIDs; i++)
				list.add(i, dataInputStream.readInt());
		} catch (Exception e) {
			return false;
		}

		return true;
	}
}
