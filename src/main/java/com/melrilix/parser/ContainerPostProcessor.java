/*
 * After loading, derives a parent map from the node hierarchy, world transforms from that map and
 * the local transforms, a polyline-to-node map and box outlines. It then applies the world
 * transforms through PointTransformer. Local and world transforms are snapshotted into the
 * container's original lists, and resetTransforms restores both from those snapshots before
 * applying them again. postProcess must run before resetTransforms, which uses worldTransforms.
 */
package com.melrilix.parser;

import com.melrilix.data.Container;
import com.melrilix.data.Polyline;
import com.melrilix.opengl.PointTransformer;
import com.melrilix.utils.MathUtils;

import java.util.ArrayList;

public class ContainerPostProcessor
{
	public ArrayList<Integer> partParentMap;
	public ArrayList<float[]> worldTransforms;
	public ArrayList<Integer> polylineNodeMap;
	public ArrayList<Polyline> boxPolylines;

	public ContainerPostProcessor()
	{
		super();
	}

	public void postProcess(Container container)
	{
		// The same PolylineNodeMapComputer builds both this parent map and the polyline map below,
		// each sized by its own element count.
		this.partParentMap = new PolylineNodeMapComputer().compute(container.nodeHierarchy, container.nodeHierarchy.size());
		this.worldTransforms = new WorldTransformComputer().compute(partParentMap, container.transforms);

		new MathUtils().copyData(container.transforms, container.originalTransforms);
		new MathUtils().copyData(worldTransforms, container.originalWorldTransforms);

		this.polylineNodeMap = new PolylineNodeMapComputer().compute(container.nodePolylineMap, container.polylines.size());
		this.boxPolylines = new BoxToPolylineComputer().compute(container.bboxes);

		new PointTransformer().transform(container, worldTransforms);
	}
	
	public void resetTransforms(Container container)
	{
		// The current lists are emptied first, then refilled from the snapshots.
		container.transforms.clear();
		worldTransforms.clear();
		new MathUtils().copyData(container.originalTransforms, container.transforms);
		new MathUtils().copyData(container.originalWorldTransforms, worldTransforms);
		
		// The snapshots are rebuilt from the restored lists, so a later reset restores the same
		// values.
		container.originalTransforms.clear();
		container.originalWorldTransforms.clear();
		

		new MathUtils().copyData(container.transforms, container.originalTransforms);
		new MathUtils().copyData(worldTransforms, container.originalWorldTransforms);
	
		
		new PointTransformer().transform(container, worldTransforms); 
	}
}
