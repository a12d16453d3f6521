/*
 * Reads the "mattexmap" file into container.matTexMap as one int per index, through IdIdMapReader.
 */
package com.melrilix.parser;

import com.melrilix.data.Container;

public class MaterialTextureMapParser {

    public boolean parse(Container container, String mapPath) {
        return new IdIdMapReader().read("mattexmap", container.matTexMap, mapPath);
    }
}
