/*
 * For each node in nodeAttrobutesMap, gathers that node's attribute maps and picks out the gravity
 * center X, Y and Z values. It converts them to meters using the unit string at properties index 4
 * and stores the result as a Point in nodeCGPointMap at the node's index. Any exception stops the
 * loop silently, and points for earlier nodes are kept.
 */
package com.melrilix.parser;

import com.melrilix.data.Container;
import com.melrilix.data.Point;
import com.melrilix.math.VectorUtils;
import com.melrilix.utils.UnitConversion;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.HashMap;

public class CGPointsParser
{
	
	
	public void parse(Container model)
	{
		try
		{
			// cgVector is shared by all nodes and is not reset between them. A node that lacks a
			// coordinate keeps the value set for an earlier node, or -1 if none was set.
			float[] cgVector = new float[]{-1,-1,-1};
			Point cgPoint = new Point();
			
			int partNodeCount = model.nodeAttrobutesMap.size();

			for (int i = 0; i < partNodeCount; i++)
			{	
				// getCGPoints copies cgVector into a new array, so each stored Point keeps its own
				// values while cgVector is reused.
				cgPoint = getCGPoints( cgVector,  getNodeAttribData(i, model) , model.properties.get(4).second.trim());
				model.nodeCGPointMap.add(i, cgPoint);			
			}
		}
		catch (Exception e)
		{
		}
	}

	private Point getCGPoints(float[] cgVector, ArrayList<HashMap<String,String>> attributes, String units)
	{
		for(int i=0;i<attributes.size(); i++)
		{
			HashMap<String,String> attribute=attributes.get(i);
			UnitConversion unitConversion=new UnitConversion();
			String name=attribute.get("filename").trim();
			String value=attribute.get("filesize").trim();
			
			if(name.equalsIgnoreCase("Gravity Center : X"))
			{
				// keep only the numeric part of the value
				String val =value.replaceAll("[^-\\d.]+|\\.(?!\\d)", "");
				float convertedValue=unitConversion.convertToMeter(units, Float.valueOf(val));
				cgVector[0]=convertedValue;
			}
			
			if(name.equalsIgnoreCase("Gravity Center : Y"))
			{
				String val =value.replaceAll("[^-\\d.]+|\\.(?!\\d)", "");
				float convertedValue=unitConversion.convertToMeter(units, Float.valueOf(val));
				cgVector[1]=convertedValue;
			}
			
			if(name.equalsIgnoreCase("Gravity Center : Z"))
			{
				String val =value.replaceAll("[^-\\d.]+|\\.(?!\\d)", "");
				float convertedValue=unitConversion.convertToMeter(units, Float.valueOf(val));
				cgVector[2]=convertedValue;
				// Finding Z ends the scan, so X or Y listed after Z are not read.
				break;
			}
		}
		//copy float array to a new vector
		float[] centreGravityOfParent = new float[3];
		new VectorUtils().copy(cgVector, centreGravityOfParent, 0);
		
		FloatBuffer floatBufferCoordinates = FloatBuffer.wrap(centreGravityOfParent);
		Point centreGrav = new Point();
		centreGrav.buffer=floatBufferCoordinates;
		
		return centreGrav;
		
	}
	
	public ArrayList<HashMap<String, String>> getNodeAttribData(int nodeIndex, Container containerInstance)
	{
		ArrayList<HashMap<String, String>> completeAttributes = containerInstance.attributes;
		ArrayList<HashMap<String, String>> tempAttributesArrayList = new ArrayList<HashMap<String, String>>();

		int[] nodeAttributesKey = containerInstance.nodeAttrobutesMap.get(nodeIndex); 

		// nodeAttributesKey holds positions into containerInstance.attributes, and the maps are
		// gathered in the order the node lists them.
		for(int index =0; index < nodeAttributesKey.length; index++)
		{
			//Getting the filename and size of the attributes using the indexes stored in nodeattributesmap 
			tempAttributesArrayList.add(completeAttributes.get(nodeAttributesKey[index]));
		}

		return tempAttributesArrayList;
	}

}
