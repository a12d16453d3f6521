/*
 * Loads a whole model from the current unzip folder into a Container. It first checks the property
 * file for a 2.0 file version. It then runs the required parsers in order, returning false at the
 * first failure, and after them runs further parsers whose results are ignored. A failed sanity
 * check clears the container; otherwise per-polyline and per-mesh flag lists are filled and the
 * static finish flag is set.
 */
package com.melrilix.parser;

import com.melrilix.data.Container;
import com.melrilix.glovius.lib.LoadLocalFileTask;
import com.melrilix.utils.LocalFolder;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class Parser  {
	
	public static boolean fileParsingFinished;
	
	public boolean parse(final String modelFolder , final String fileName, final Container container, final LoadLocalFileTask lLFTask){
		
		// A file without a 2.0 version, or one whose property file cannot be read, stops loading
		// here before any parser adds data to the container.
		if(!checkNewVersion(modelFolder)){
			
			lLFTask.cancel(true);
			lLFTask.progressDlg.dismiss();
			lLFTask.olderVersionFile = true;
			return false;
		}else{
			lLFTask.olderVersionFile = false;
		}
		
		if( !new NodeHierarchyParser().parse(container , modelFolder)|| lLFTask.isCancelled() )
		{
			return false;
		}
		
		if( !new BoundingBoxParser().parse(container , modelFolder, lLFTask))
			return false;
		
		if( !new TransformParser().parse(container , modelFolder, lLFTask))
			return false;
		
		if( !new MaterialParser().parse(container , modelFolder, lLFTask))
			return false;
		
		if( !new MeshOffsetParser().parse(container , modelFolder, lLFTask))
			return false;
		
		if( !new GeomPartMapParser().parse(container , modelFolder))
			return false;
		
		if( !new MatGeomPartPairMapParser().parse(container , modelFolder , lLFTask))
			return false;
		
		if( !new PolylineParser().parse(container , modelFolder, lLFTask))
			return false;
		if(!new NodePolylineMapParser().parse(container , modelFolder) || lLFTask.isCancelled() ){
			
			return false;
		}
	
		// Results from here on are not checked, so a missing or unreadable file in these steps
		// does not stop loading.
		new NodeNameParser().parse( container , lLFTask, modelFolder );
		new BomNodeIdsPairParser().parse( container , lLFTask, modelFolder );
		
		new MaterialTextureMapParser().parse( container , modelFolder);
		
		new NodeAttributesMapParser().parse( container , modelFolder);
		new AttributesParser().parse( container );
		
		new PartPointMapParser().parse( container , modelFolder);
		
		new MatPartPlPairMapParser().parse( container , lLFTask, modelFolder );
		
		new PolylineTypesParser().parse( container , lLFTask, modelFolder );
		
		new MeshTypesParser().parse( container , lLFTask, modelFolder );
		
		new UniquePlMatParser().parse( container , lLFTask, modelFolder );
		
		new PointParser().parse( container , lLFTask, modelFolder );
		
		new EntityPolylinesParser().parse( container , lLFTask, modelFolder );

		new AnalyzeDataParser().parse( container , modelFolder , fileName, lLFTask);
		
		new PropertyParser().parse(container, lLFTask, modelFolder);
		new CGPointsParser().parse( container );
		
		// Sanity check
		if(!container.checkSanity()){
			
			container.clear();
			
			return false;
		}
		
		// The flags are built only after the sanity check has passed.
		polylineMapper(container);
		meshMapper(container);
		fileParsingFinished = true;
		
		return true;
	}
	
	
	/**
	 * Adds three flags per polyline at the same index: true to pmis, false to edges and true to
	 * curves. For example, 2 polylines give pmis [true, true] and edges [false, false].
	 */
	private void polylineMapper(final Container container){
		
		int size = container.polylines.size();
		if(size > 0){
			
			for(int i = 0; i < size; i++){
				
				container.pmis.add(i, true);
				container.edges.add(i, false);
				container.curves.add(i, true);
			}
		}
	}
	
	/**
	 * For every meshOffsets entry, inserts one true into meshes and refPlaneMeshes for each
	 * element of its long array, at position j. Entries of lengths 2 and 3 therefore add 5 flags
	 * to each list.
	 */
	private void meshMapper(final Container container){
		
		int size = container.meshOffsets.size();
		
		if(size > 0){
			
			for(int i = 0; i < size; i++){
				
				long[] offsetCount = container.meshOffsets.get(i);
				
				for(int j = 0; j < offsetCount.length; j++){
					
					container.meshes.add(j, true);
					container.refPlaneMeshes.add(j, true);
				}
			}
		}
	}
	
	/**
	 * Looks for a name containing Fileversion whose value contains 2.0, such as 2.0 or 2.0.1, and
	 * stops at the first match. A missing file or a read error leaves the result false.
	 */
	private boolean checkNewVersion(final String modelFolder){
		
		boolean versionCheckStatus = false;
		
		MeshDataCache meshCache = new MeshDataCache();
		
		try{
			
			LittleEndianDataInputStream lEDIS = new LittleEndianDataInputStream( new BufferedInputStream( new FileInputStream( new File( LocalFolder.currentUnzipFilePath + "/" , "property" ).toString() ) ), meshCache);
		
			final int propNumber = lEDIS.readInt();

			for(int p = 0; p < propNumber; p++){
				
				int nameLength  = lEDIS.readInt();
				final String name = lEDIS.readString( nameLength ); 
				
				int valueLength  = lEDIS.readInt();
				final String value = lEDIS.readString( valueLength ); 
				
				if( name.contains("Fileversion")){
					
					if( value.contains("2.0")){
						
						versionCheckStatus = true;
						break;
					}
				}
				
			}
			
		}catch(IOException e){
			
			e.printStackTrace();
		}
		
		return versionCheckStatus;
	}
}
