/*
 * Reads one int type per polyline, after an int count, from the polylinetypes file in the current
 * unzip folder into container.polylineTypes. Returns false if the task is cancelled or a read
 * fails, leaving the types already read in the list.
 */
package com.melrilix.parser;

import com.melrilix.data.Container;
import com.melrilix.glovius.lib.LoadLocalFileTask;
import com.melrilix.utils.LocalFolder;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;

public class PolylineTypesParser {

	private MeshDataCache meshCache  = new MeshDataCache();
	
	public boolean parse(final Container container, final LoadLocalFileTask lLFTask, final String folderpath){
		
		try{
			LittleEndianDataInputStream data = new LittleEndianDataInputStream( new BufferedInputStream( new FileInputStream( new File( LocalFolder.currentUnzipFilePath + "/" , "polylinetypes" ).toString() ) ) , meshCache);
			
			final int count = data.readInt();
			
			for( int i = 0 ; i < count  ; i++ ){
				
				if( lLFTask.isCancelled() )
					return false;
				
				final int polylineType = data.readInt();
				
				container.polylineTypes.add(i , polylineType);
			}
			
		}catch(final Exception e){
			
			return false;
		}
		
		return true;
	}
	
}
