/*
 * Reads the "mvpolylines" file into container.mvPolylines through IdIdsMapReader and returns its
 * success flag.
 */
package com.melrilix.parser;

import com.melrilix.data.Container;

public class MVPolylinesParser {

    public boolean parse(Container container, String filename) {
        return new IdIdsMapReader().read("mvpolylines", container.mvPolylines, filename);
    }
}
