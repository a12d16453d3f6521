/*
 * Loads name/value string pairs from the property file in the current unzip folder into
 * container.properties, in file order. The file is an int count, followed by a length-prefixed
 * name and a length-prefixed value for each entry. Duplicate names are kept as separate pairs, and
 * cancellation or a read error returns false.
 */
package com.melrilix.parser;

import android.util.Pair;

import com.melrilix.data.Container;
import com.melrilix.glovius.lib.LoadLocalFileTask;
import com.melrilix.utils.LocalFolder;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;

public class PropertyParser {

	private MeshDataCache meshCache  = new MeshDataCache();
	
	public boolean parse(final Container container, final LoadLocalFileTask lLFTask, final String filePath){
		
		try{
			LittleEndianDataInputStream data = new LittleEndianDataInputStream( new BufferedInputStream( new FileInputStream( new File( LocalFolder.currentUnzipFilePath + "/" , "property" ).toString() ) ) , meshCache);
			
			final int count = data.readInt();
			
			for( int i = 0 ; i < count  ; i++ ){
				
				if( lLFTask.isCancelled() )
					return false;
				
				final int realLength = data.readInt();
				final String nameKey = data.readString( realLength );
				
				int valueLenght = data.readInt();
				final String value = data.readString( valueLenght );
				
				final Pair<String,String> pair = new Pair<String, String>( nameKey , value );
				container.properties.add( pair );
			}
			
		}catch(final Exception e){
			
			return false;
		}
		
		return true;
	}
}
