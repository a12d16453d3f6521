/*
 * Reads the little-endian file bboxes: a count followed by six floats per box, added to the
 * container's bboxes in file order. Cancellation or any exception returns false, and the boxes
 * read so far are kept. folderPath is not used.
 */
package com.melrilix.parser;

import com.melrilix.data.Container;
import com.melrilix.glovius.lib.LoadLocalFileTask;
import com.melrilix.utils.LocalFolder;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;

public class BoundingBoxParser
{
	private MeshDataCache meshCache = new MeshDataCache();

	public BoundingBoxParser()
	{

	}

	public boolean parse(Container model, String folderPath, LoadLocalFileTask loadTask)
	{
		BufferedInputStream in;
		LittleEndianDataInputStream dis;
		try
		{
			in = new BufferedInputStream(new FileInputStream(new File(LocalFolder.currentUnzipFilePath+"/","bboxes").toString()));
			dis = new LittleEndianDataInputStream(in, meshCache);
			int bBoxNumber = dis.readInt();
		
			for (int i = 0; i < bBoxNumber; i++)
			{
				if(loadTask.isCancelled()){
					return false;
				}
				// One corner, then the opposite corner, which is the layout BoxToPolyline reads.
				float[] points = new float[6];
				dis.readFloats(points);
				model.bboxes.add(i, points);
				
				
			}
			
			
		}
		catch (Exception e)
		{
			return false;
		}
		return true;
	}
}
