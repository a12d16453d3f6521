/*
 * Inverts a node-to-polylines list into a list that gives, for each polyline index, the node that
 * owns it.
 */
package com.melrilix.parser;

import java.util.ArrayList;

public class PolylineNodeMapComputer {
	
	public ArrayList<Integer> compute(final ArrayList<int[]> nodeIdsWithPolylines, final int polylinesSize) {
		
		ArrayList<Integer> polylineNodeBelongsTo =  new ArrayList<Integer>( polylinesSize );
		
		// Polylines that no node lists keep 0; for example, [[0],[1,2]] with size 4 gives
		// [0,1,1,0]. A duplicate id keeps the last node that lists it.
		for(int i = 0 ; i < polylinesSize ; i++){
			
			polylineNodeBelongsTo.add(i, 0);
		}
		
		for(int i = 0 ; i < nodeIdsWithPolylines.size() ; i++){
			
			int[] nodeIds = nodeIdsWithPolylines.get(i);
			
			for(int j = 0 ; j < nodeIds.length ; j++){
				
				// Polyline nodeIds[j] belongs to node i
				polylineNodeBelongsTo.set( nodeIds[j] , i );
				
			}
		}
		
		return polylineNodeBelongsTo;
	}
}
