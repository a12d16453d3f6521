/*
 * Reads the nodePoints file through IdIdsMapReader into container.partPointMap and returns the
 * reader's result.
 */
package com.melrilix.parser;

import com.melrilix.data.Container;

class PartPointMapParser {
	
	public boolean parse(final Container container, final String folderPath) {
		
		return new IdIdsMapReader().read("nodePoints" , container.partPointMap , folderPath);
	}
}
