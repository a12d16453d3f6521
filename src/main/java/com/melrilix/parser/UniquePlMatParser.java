/*
 * Reads polyline materials of four floats each from the unqplmaterials file into
 * container.unqPlMaterials, indexed by record order after an int count. Returns false if the task
 * is cancelled or any read fails, keeping the entries already added.
 */
package com.melrilix.parser;

import com.melrilix.data.Container;
import com.melrilix.glovius.lib.LoadLocalFileTask;
import com.melrilix.utils.LocalFolder;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;

public class UniquePlMatParser {
	
	private MeshDataCache meshCache  = new MeshDataCache();
	
	public boolean parse(final Container container, final LoadLocalFileTask lLFTask, final String folderpath){
		
		try{
			
			LittleEndianDataInputStream data = new LittleEndianDataInputStream( new BufferedInputStream( new FileInputStream( new File( LocalFolder.currentUnzipFilePath + "/" , "unqplmaterials" ).toString() ) ), meshCache);
			
			final int count = data.readInt();
			
			for( int i = 0 ; i < count  ; i++ ){
				
				if( lLFTask.isCancelled() )
					return false;
				
				// A fresh array for each record keeps stored materials independent of later reads.
				float[] polylineUnqMaterial = new float[4];
						
				data.readFloats( polylineUnqMaterial );
				
				container.unqPlMaterials.add(i , polylineUnqMaterial);
			}
			
		}catch( Exception e ){
			
			return  false;
		}
		
		return true;
	}
}
