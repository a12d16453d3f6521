/*
 * Reads the "geompartmap" file into container.geomPartMap through IdIdsMapReader and returns its
 * success flag.
 */
package com.melrilix.parser;

import com.melrilix.data.Container;

public class GeomPartMapParser {

	public boolean parse(Container container, String mapPath) {
		return new IdIdsMapReader().read("geompartmap", container.geomPartMap, mapPath);
	}

}
