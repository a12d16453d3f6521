/*
 * Reads per-node 4x4 transforms from the transforms file into container.transforms. After an int
 * count, each node's record is 16 floats plus an int tag. Returns false on cancellation or a read
 * error.
 */
package com.melrilix.parser;

import com.melrilix.data.Container;
import com.melrilix.glovius.lib.LoadLocalFileTask;
import com.melrilix.utils.LocalFolder;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;

public class TransformParser {
	
	private MeshDataCache meshCache  = new MeshDataCache();
	
	public boolean parse(final Container container, final String folderPath, LoadLocalFileTask lLFTask){
		
		try{
			LittleEndianDataInputStream data = new LittleEndianDataInputStream( new BufferedInputStream( new FileInputStream( new File( LocalFolder.currentUnzipFilePath + "/" , "transforms" ).toString() ) ), meshCache);
			
			final int count = data.readInt();
			
			for( int i = 0 ; i < count  ; i++ ){
				
				if( lLFTask.isCancelled() )
					return false;
				
				float[] transformMatrix = new float[16];
						
				data.readFloats( transformMatrix );
				
				// The tag must still be read so that the next matrix starts at the right offset;
				// only the matrix is stored.
				int tag = data.readInt();
				
				container.transforms.add(i , transformMatrix);
			}
			
		}catch(final Exception e){
			
			return false;
		}
		
		return true;
	}
	
}
