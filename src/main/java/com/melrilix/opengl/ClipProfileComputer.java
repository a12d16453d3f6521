/*
 * Walks the model's visible materials and their pairs, passing each pair's first value, the clip
 * plane and a world transform to NativeAPIs.compute.
 */
package com.melrilix.opengl;

import android.util.Pair;

import com.melrilix.math.VectorUtils;

import java.util.ArrayList;

public class ClipProfileComputer {
	
	ModelRenderer modelRenderer;
	ClipProfileRenderer clipProfileRenderer;
	
	public ClipProfileComputer(ModelRenderer modelRenderer) {
		this.modelRenderer = modelRenderer;
		clipProfileRenderer = new ClipProfileRenderer();
	}
	
	public void compute(float[] clipPlane) {
		for(int mat=0;mat<modelRenderer.cont.matGeomPartPairMap.size();mat++) {
			if(modelRenderer.matShowHide.matShow.get(mat)==false)
				continue;
			ArrayList<Pair<Integer,Integer>>  geomPairList=  modelRenderer.cont.matGeomPartPairMap.get(mat);
			int  geomListSize = geomPairList.size();
			
			for(int i=0; i<geomListSize;i++) {
				Pair<Integer,Integer> pair = geomPairList.get(i);
				if(modelRenderer.highlightedNodesList.get(pair.second)==true)
					continue;
				float[] transform = new float[16];
				
				new VectorUtils().identityMatrix(transform);
				// Identity is used when no world transforms exist; otherwise pair.second indexes
				// the transforms, and entries flagged in highlightedNodesList are skipped.
				if(modelRenderer.postProcessor.worldTransforms.size()>0)
					transform = modelRenderer.postProcessor.worldTransforms.get(pair.second);
				NativeAPIs.compute(pair.first,clipPlane,transform);
			}
		}
	}

}
