/*
 * Builds a list with one flag per material, true when the float at index 7 is below 0.99.
 */
package com.melrilix.parser;

import java.util.ArrayList;

public class MaterialTransparencyComputer {
	public ArrayList<Boolean> matTransparencyMap;

	public void compute(ArrayList<float[]> materials) {
		// Each call replaces the list, so results from an earlier call are dropped.
		matTransparencyMap = new ArrayList<Boolean>();
		
		for (int i = 0; i < materials.size(); i++)
			matTransparencyMap.add(isTransparent(materials.get(i)));
	}

	/**
	 * For example, 0.5 gives true, while 0.995 and 1.0 give false. An array shorter than 8 floats
	 * throws.
	 */
	private boolean isTransparent(float[] material) {
		float darkAlpha = 0.99f;

		// check for source alpha
		float alphaValue = material[7];

		if (alphaValue < darkAlpha)
			return true;

		return false;
	}

}
