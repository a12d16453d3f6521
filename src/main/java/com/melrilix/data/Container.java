/*
 * Holds the parsed model as many public lists, most of them indexed by node, material or part, and
 * filled by callers. The constructor creates every list and leaves analyzeData null. clear()
 * empties lists in place, so references held elsewhere keep pointing at the same, now empty,
 * objects. checkSanity() checks only a few size agreements between related lists. It should be
 * called after filling and before the data is used.
 */
package com.melrilix.data;

import android.util.Pair;

import com.melrilix.glovius.lib.AnalyzeData;
import com.melrilix.measurement.Entity;
import com.melrilix.parser.BomNodeIdPair;

import java.util.ArrayList;
import java.util.HashMap;

public class Container {

	/**
	 * One entry per node; checkSanity requires bboxes and transforms to have exactly this many
	 * entries.
	 */
	public ArrayList<int[]> nodeHierarchy;
	public ArrayList<float[]> bboxes;
	public ArrayList<float[]> transforms;
	public ArrayList<float[]> materials;
	public ArrayList<long[]> meshOffsets;
	public ArrayList<int[]> geomPartMap;
	/**
	 * One inner list of integer pairs per material, so its size must equal materials.size() for
	 * checkSanity to pass.
	 */
	public ArrayList<ArrayList<Pair<Integer, Integer>>> matGeomPartPairMap;
	public ArrayList<Polyline> polylines;
	public ArrayList<int[]> nodePolylineMap;
	/**
	 * Optional: an empty list passes checkSanity, but once it has entries it needs one per
	 * material.
	 */
	public ArrayList<Integer> matTexMap;
	/**
	 * Optional like matTexMap: either empty or one entry per nodeHierarchy entry.
	 */
	public ArrayList<Pair<Integer, String>> nodeNames;
	public ArrayList<HashMap<String, String>> attributes;
	public ArrayList<int[]> nodeAttrobutesMap;
	public ArrayList<Pair<Integer, String>> mvNames;
	public ArrayList<int[]> mvNodes;
	public ArrayList<int[]> mvPolylines;
	public ArrayList<float[]> mvCameras;
	public ArrayList<ArrayList<Pair<Integer, Integer>>> matPartPlPairMap;
	public ArrayList<Integer> polylineTypes;
	public ArrayList<Integer> meshTypes;
	
	public ArrayList<float[]> unqPlMaterials;
	public ArrayList<Pair<String, String>> properties;
	
	public AnalyzeData analyzeData;
	public ArrayList<Boolean> pmis;
	public ArrayList<Boolean> curves;
	public ArrayList<Boolean> edges;
	public ArrayList<Boolean> meshes;
	public ArrayList<Boolean> refPlaneMeshes;
	public ArrayList<BomNodeIdPair> bomNodeIdsPair;
	public ArrayList<Point> nodeCGPointMap;
	public ArrayList<Entity> entitiesList;
	public ArrayList<Point> points;
	public ArrayList<Entity> entityPoints;
	public ArrayList<int[]> partPointMap;
    public ArrayList<Entity> selectedEntities;
    public ArrayList<Object> unitData;
    public ArrayList<float[]> originalTransforms;
    public ArrayList<float[]> originalWorldTransforms;
    
    public Container(){
    	nodeHierarchy = new ArrayList<>();
    	bboxes = new ArrayList<>();
    	transforms = new ArrayList<>();
    	materials = new ArrayList<>();
    	meshOffsets = new ArrayList<>();
    	geomPartMap = new ArrayList<>();
    	matGeomPartPairMap = new ArrayList<>();
    	polylines = new ArrayList<>();
    	nodePolylineMap = new ArrayList<>();
    	matTexMap = new ArrayList<>();
    	nodeNames = new ArrayList<>();
    	attributes = new ArrayList<>();
    	nodeAttrobutesMap = new ArrayList<>();
    	mvNames = new ArrayList<>();
    	mvNodes = new ArrayList<>();
    	mvPolylines = new ArrayList<>();
    	mvCameras = new ArrayList<>();
    	matPartPlPairMap = new ArrayList<>();
    	polylineTypes = new ArrayList<>();
    	meshTypes = new ArrayList<>();
    	unqPlMaterials = new ArrayList<>();
    	properties = new ArrayList<>();
    	edges = new ArrayList<>();
    	curves = new ArrayList<>();
    	pmis = new ArrayList<>();
    	meshes = new ArrayList<>();
    	refPlaneMeshes = new ArrayList<>();
    	bomNodeIdsPair = new ArrayList<>();
    	nodeCGPointMap=new ArrayList<Point>();
    	entitiesList = new ArrayList<Entity>();
    	points = new ArrayList<>();
    	entityPoints=new ArrayList<Entity>();
    	partPointMap=new ArrayList<>();
    	selectedEntities = new ArrayList<>();
    	unitData = new ArrayList<>();
    	originalTransforms = new ArrayList<>();
        originalWorldTransforms = new ArrayList<>();
    }

	/**
	 * Empties the lists rather than replacing them, so the list objects outlive a reload.
	 * analyzeData is not touched here.
	 */
	public void clear() {
		nodeHierarchy.clear();
		bboxes.clear();
		transforms.clear();
		materials.clear();
		meshOffsets.clear();
		geomPartMap.clear();
		matGeomPartPairMap.clear();
		polylines.clear();
		nodePolylineMap.clear();
		matTexMap.clear();
		nodeNames.clear();
		attributes.clear();
		nodeAttrobutesMap.clear();
		mvNames.clear();
		mvNodes.clear();
		mvPolylines.clear();
		mvCameras.clear();
		matPartPlPairMap.clear();
		polylineTypes.clear();
		meshTypes.clear();
		unqPlMaterials.clear();
		properties.clear();
        edges.clear();
        curves.clear();
		pmis.clear();
		meshes.clear();
		refPlaneMeshes.clear();
        bomNodeIdsPair.clear();
        entitiesList.clear();
        points.clear();
        entityPoints.clear();
        partPointMap.clear();
        selectedEntities.clear();
        unitData.clear();
        originalTransforms.clear();
        originalWorldTransforms.clear();
	}

	/**
	 * Returns false at the first size mismatch. For example, 3 nodes with 3 bboxes and 3
	 * transforms and empty nodeNames passes, but 2 nodeNames fails at the nodeNames check.
	 */
	public boolean checkSanity() {
		if (nodeHierarchy.size() != bboxes.size())
			return false;
		if (nodeHierarchy.size() != transforms.size())
			return false;
		if (materials.size() != matGeomPartPairMap.size())
			return false;
		// The size() > 0 guard lets models without textures skip this check.
		if(matTexMap.size() > 0 && materials.size() != matTexMap.size())
			return false;
		if(nodeNames.size() > 0 && nodeNames.size() != nodeHierarchy.size())
			return false;
		return true;
	}
}
