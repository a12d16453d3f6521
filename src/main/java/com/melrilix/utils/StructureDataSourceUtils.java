/*
 * Gives a node's display name from the renderer's nodeNames list. It falls back to a one-based
 * label, such as "Node 1" for id 0, when the list is empty or the name is null.
 */
package com.melrilix.utils;

import com.melrilix.opengl.ModelRenderer;

public class StructureDataSourceUtils {


    public static String nameFromNodeId(ModelRenderer renderer, int id)
    {

        String name = null;
        if(renderer.cont.nodeNames.size() > 0)
        {
            name = renderer.cont.nodeNames.get(id).second;
        }

        if(name == null)
            name = "Node " + String.valueOf((id+1) );

        return name;
    }

}
