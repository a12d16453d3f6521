/*
 * Builds a static table of RGB colors, one per hierarchy node plus one extra, stepping each
 * channel by 0.1 with red changing fastest.
 */
package com.melrilix.parser;

import com.melrilix.data.Container;

import java.util.ArrayList;

public class ObjectPickColorComputer {
	
	public static final float COLOR_ERROR_DELTA = 0.030000001f;
	private static final float COLOR_DELTA = 0.1f;
	
	public static ArrayList<float[]> mColorLookupTable ;
	
	public static ArrayList<float[]> calculatePickMaterials(Container container){
		
		mColorLookupTable = new ArrayList<>();
		
		int index = 0;
		
		for (float b = 0.0f; b <= 1.0f; b += COLOR_DELTA) {
			for (float g = 0.0f; g <= 1.0f; g += COLOR_DELTA) {
				for (float r = 0.0f; r <= 1.0f; r += COLOR_DELTA) {
					float[] addColor = new float[3];
					
					// Caps the table at nodeHierarchy.size() + 1 entries, so 3 nodes give black,
					// then red near 0.1, 0.2 and 0.3 with green and blue at 0.
					if (index < container.nodeHierarchy.size() + 1) {
						addColor[0] = r;
						addColor[1] = g;
						addColor[2] = b;
						
						mColorLookupTable.add(addColor);

						index++;
					}
				}
			}
		}
		
		return mColorLookupTable;
	}
}
