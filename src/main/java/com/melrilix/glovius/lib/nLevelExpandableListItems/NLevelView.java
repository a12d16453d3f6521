package com.melrilix.glovius.lib.nLevelExpandableListItems;

import android.view.View;

/**
 * 
 * Any UI for which can extend this interface and implement the
 * method to be able to combine singular elements (Items) into a levelled
 * {@link NLevelItem}
 */
public interface NLevelView {

    /**
     * Returns the view for one row, with the NLevelItem passed as parent.
     */
    public View getView(NLevelItem parent);
}
