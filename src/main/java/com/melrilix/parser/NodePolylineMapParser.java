/*
 * Reads the nodepolylinemap file through IdIdsMapReader into container.nodePolylineMap and returns
 * the reader's result.
 */
package com.melrilix.parser;

import com.melrilix.data.Container;

public class NodePolylineMapParser{
	
	public boolean parse(final Container container, final String folderPath) {
		
		return new IdIdsMapReader().read("nodepolylinemap" , container.nodePolylineMap , folderPath);
	}
}
