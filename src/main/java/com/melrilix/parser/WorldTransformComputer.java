/*
 * Turns per-node local transforms into world transforms, using a parent-index list in which 0
 * marks the root and also the parent of the root's children.
 */
package com.melrilix.parser;

import com.melrilix.math.MatrixUtils;

import java.util.ArrayList;

public class WorldTransformComputer {
	
	//Compute world transforms: each node's transform is multiplied by the transforms of its ancestors up to the root
	public ArrayList<float[]> compute(final ArrayList<Integer> nodeHierarchy, final ArrayList<float[]> transforms) {
		
		ArrayList<float[]> worldTransforms = new ArrayList<>();
		
		for(int i = 0; i < transforms.size(); i++){
			
			float[] leafWorld = transforms.get(i);
			int nodeParent = nodeHierarchy.get(i);
			
			// For parents [0,0,1], node 2 becomes T1·T2 here and T0·T1·T2 after the root step
			// below, while node 0 stays T0 alone.
			while( nodeParent != 0 ){
				
				float[] world = transforms.get(nodeParent);
				leafWorld = new MatrixUtils().multiply(world, leafWorld);
				
				nodeParent = nodeHierarchy.get(nodeParent);
				
			}
			
			if(nodeParent == 0){
				
				if(i != 0){
					float[] world = transforms.get(nodeParent);
					leafWorld = new MatrixUtils().multiply(world, leafWorld);
				}
				
			}
			
			worldTransforms.add(i , leafWorld);
			
		}
		
		return worldTransforms;
	}
}
