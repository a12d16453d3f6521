/*
 * Reads the "nodeattributes" file into container.nodeAttrobutesMap as int arrays, through
 * IdIdsMapReader.
 */
package com.melrilix.parser;

import com.melrilix.data.Container;

public class NodeAttributesMapParser {

	public boolean parse(Container container, String mapPath) {
		return new IdIdsMapReader().read("nodeattributes", container.nodeAttrobutesMap, mapPath);
	}
}
