/*
 * Reads the "nodemap" file into container.nodeHierarchy through IdIdsMapReader.
 */
package com.melrilix.parser;

import com.melrilix.data.Container;

public class NodeHierarchyParser {

	public boolean parse(Container container, String filename) {
		return new IdIdsMapReader().read("nodemap", container.nodeHierarchy, filename);
	}
}
