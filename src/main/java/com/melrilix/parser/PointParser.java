/*
 * Loads standalone points from the points file in the current unzip folder into container.points,
 * returning false if any read fails. The file holds an int count, then three little-endian floats
 * per point.
 */
package com.melrilix.parser;

import com.melrilix.data.Container;
import com.melrilix.data.Point;
import com.melrilix.glovius.lib.LoadLocalFileTask;
import com.melrilix.utils.LocalFolder;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.FloatBuffer;

class PointParser {
	
	private MeshDataCache meshCache  = new MeshDataCache();
	
	public boolean parse( Container container, LoadLocalFileTask lLFTask, String filePath) {
		
		try{
			
			LittleEndianDataInputStream data = new LittleEndianDataInputStream( new BufferedInputStream( new FileInputStream( new File( LocalFolder.currentUnzipFilePath + "/" , "points" ).toString() ) ), meshCache);
			
			final int count = data.readInt();
			
			for( int i = 0 ; i < count  ; i++ ){
				
				Point point = new Point();
				
				parsePoints( data, point );
				
				// Points added before a failed read stay in the container, so the return value is
				// the only sign of a partial load.
				container.points.add( point );
			}
			
		}catch(Exception e){
			
			return false;
		}
		
		return true;
	}
	
	
	private void parsePoints(final LittleEndianDataInputStream data, final Point point) throws IOException{
		
		final float[] vertices = new float[3];
		
		data.readFloats( vertices );
		
		// The point's buffer wraps the three coordinates in the order they were read.
		point.buffer = FloatBuffer.wrap(vertices);
	}
}
