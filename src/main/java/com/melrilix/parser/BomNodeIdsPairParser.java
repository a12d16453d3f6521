/*
 * Reads the little-endian binary file bom. It holds a count, then, for each entry, a
 * length-prefixed name and a length-prefixed list of int node ids. Each entry is added to the
 * container as a BomNodeIdPair. Cancellation is checked before each entry and, like any exception,
 * returns false while keeping the pairs already added.
 */
package com.melrilix.parser;

import com.melrilix.data.Container;
import com.melrilix.glovius.lib.LoadLocalFileTask;
import com.melrilix.utils.LocalFolder;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

public class BomNodeIdsPairParser
{
	private MeshDataCache meshCache = new MeshDataCache();

	public BomNodeIdsPairParser()
	{

	}

	public boolean parse(Container model, LoadLocalFileTask loadTask, String currentFilename)
	{
		BufferedInputStream in;
		LittleEndianDataInputStream dis;
		try
		{
			in = new BufferedInputStream(new FileInputStream(new File(LocalFolder.currentUnzipFilePath+"/","bom").toString()));
			dis = new LittleEndianDataInputStream(in, meshCache);
			// number of BOM entries
			int bomEntryCount = dis.readInt();

			for (int k = 0; k < bomEntryCount; k++)
			{
				if (loadTask.isCancelled())
				{
					return false;
				}
				// read BOM name followed by its node ids
				int bomNameLength = dis.readInt();
				String bomName = dis.readString(bomNameLength);

				int nodeIdsLength = dis.readInt();
				ArrayList<Integer> nodeIds = new ArrayList<Integer>();

				for (int i = 0; i < nodeIdsLength; i++)
				{
					int nodeId = dis.readInt();
					nodeIds.add(nodeId);
				}

				// Indices are 1-based, so the first entry read gets 1.
				BomNodeIdPair bomNodeIdsPair = new BomNodeIdPair(k + 1, bomName, nodeIds);

				model.bomNodeIdsPair.add(bomNodeIdsPair);
			}
		}
		catch (Exception e)
		{
			return false;
		}
		return true;
	}

}
