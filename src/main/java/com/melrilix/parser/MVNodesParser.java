/*
 * Reads the "mvnodes" file into container.mvNodes through IdIdsMapReader.
 */
package com.melrilix.parser;

import com.melrilix.data.Container;

public class MVNodesParser {

    public boolean parse(Container container, String filename) {
        return new IdIdsMapReader().read("mvnodes", container.mvNodes, filename);
    }
}
