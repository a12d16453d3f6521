/*
 * Loads polyline geometry from the polylines file in the current unzip folder into
 * container.polylines, returning false on cancellation or on any read or size error. After an int
 * count and one long per polyline, which are read past, each record holds a vertex count with its
 * xyz floats, then an offset count with its ints.
 */
package com.melrilix.parser;

import com.melrilix.data.Container;
import com.melrilix.data.Polyline;
import com.melrilix.glovius.lib.LoadLocalFileTask;
import com.melrilix.utils.LocalFolder;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

public class PolylineParser{
	
	private MeshDataCache meshCache  = new MeshDataCache();
	
	private long polylineFileLength;
	
	public boolean parse(final Container container, final String folderPath, LoadLocalFileTask lLFTask){
		
		try{
			
			final File polylineFile = new File( LocalFolder.currentUnzipFilePath + "/" , "polylines" );
			// The file length bounds every count read below, so a corrupt count fails fast instead
			// of allocating a huge array.
			polylineFileLength = polylineFile.length();
			
			LittleEndianDataInputStream data = new LittleEndianDataInputStream( new BufferedInputStream( new FileInputStream( polylineFile.toString() ) ), meshCache);
			
			int polylineCount = data.readInt();
			
			//read long for skipping
			for( int i = 0 ; i < polylineCount ; i++ ){
				
				data.readLong();
			}

			
			for( int i = 0 ; i < polylineCount  ; i++ ){
				
				if( lLFTask.isCancelled() )
					return false;
				
				Polyline polyline = new Polyline();
				
				parsePolylines(data, polyline);
				
				container.polylines.add( polyline );
			}
			
		}catch(Exception e){
			
			return false;
		}
		
		return true;
	}
	
	
	private void parsePolylines(final LittleEndianDataInputStream data, final Polyline polyline) throws IOException{
		
		final int vertexBufferSize = data.readInt();
		// The long cast keeps the product from overflowing int. For example, 1,000 vertices need
		// 12,000 bytes, so a 10,000-byte file is rejected.
		if((long) vertexBufferSize * 3 * Float.BYTES > polylineFileLength){
			throw new IOException("Polyline vertex count exceeds file size: " + vertexBufferSize);
		}
		// A zero or negative count passes the check but reads no floats and leaves polyline.buffer
		// unset.
		if(vertexBufferSize>0){
			final float[] vertices = new float[vertexBufferSize*3];
			
			data.readFloats( vertices );
			
			polyline.buffer = FloatBuffer.wrap(vertices);
		}
		
		final int offsetBufferSize = data.readInt();
		if((long) offsetBufferSize * Integer.BYTES > polylineFileLength){
			throw new IOException("Polyline offset count exceeds file size: " + offsetBufferSize);
		}
		if(offsetBufferSize > 0){
			final int[] offsets = new int[offsetBufferSize];
			
			data.readInts( offsets );
			
			polyline.offsets = IntBuffer.wrap(offsets);
		}
		
	}
}
