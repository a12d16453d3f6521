/*
 * Reads the little-endian binary file attributes. It holds a count, then, for each entry, two
 * length-prefixed strings that are stored under the keys filename and filesize and appended to the
 * container's attributes list. Any exception returns false, and entries already added stay in the
 * list.
 */
package com.melrilix.parser;

import com.melrilix.data.Container;
import com.melrilix.utils.LocalFolder;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;

public class AttributesParser
{
	private MeshDataCache meshCache = new MeshDataCache();

	public AttributesParser()
	{

	}

	public boolean parse(Container model)
	{
		BufferedInputStream in;
		LittleEndianDataInputStream dis;
		try
		{
			in = new BufferedInputStream(new FileInputStream(new File(LocalFolder.currentUnzipFilePath+"/","attributes").toString()));
			dis = new LittleEndianDataInputStream(in, meshCache);
			// number of attributes
			int attributeCount = dis.readInt();
		
			for (int i = 0; i < attributeCount; i++)
			{
				HashMap<String,String> attr = new HashMap<String, String>();
				int attributesLength = dis.readInt();
				String attributeName = dis.readString(attributesLength);
				attr.put("filename",attributeName);
				attributesLength = dis.readInt();
				attributeName = dis.readString(attributesLength);
				attr.put("filesize",attributeName);
				// CGPointsParser finds these maps by their list position.
				model.attributes.add(attr);
				
				
			}
			
			
		}
		catch (Exception e)
		{
			return false;
		}
		return true;
	}
}
