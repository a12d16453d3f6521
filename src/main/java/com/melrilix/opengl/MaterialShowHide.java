/*
 * Keeps one visibility flag per material of the renderer's container, and every flag starts as
 * shown.
 */
package com.melrilix.opengl;

import java.util.ArrayList;

// Tracks which materials are shown in the OpenGL view

public class MaterialShowHide {
    
    ArrayList<Boolean> matShow;
    private ModelRenderer modelRenderer;

    public MaterialShowHide(ModelRenderer modelRenderer) {
        this.modelRenderer = modelRenderer;
        matShow = new ArrayList<>();
    }

    /**
     * Must run after the container's materials are loaded, because forMat and showAllMaterials
     * index into the list filled here.
     */
    public void create() {
        matShow.clear();
        for (int i = 0; i < modelRenderer.cont.materials.size(); i++) {
            matShow.add(true);
        }
    }

    public void forMat(int index, Boolean show) {
        matShow.set(index, show);
    }

    public Boolean showMat(int index) {
        // Before create runs the list is empty, so every material counts as shown.
        return matShow.size() == 0 ? Boolean.TRUE : matShow.get(index);
    }

    public void showAllMaterials() {
        for (int i = 0; i < modelRenderer.cont.materials.size(); i++) {
            forMat(i, true);
        }
    }
}
