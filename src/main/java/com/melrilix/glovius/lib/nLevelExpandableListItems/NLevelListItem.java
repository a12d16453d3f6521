package com.melrilix.glovius.lib.nLevelExpandableListItems;

import android.view.View;

/**
 * 
 * Any UI from which can extend this interface and implement the
 * methods to be able to combine different many elements (Views,Items) in to a single
 * list of {@link NLevelItem} which are levelled, one elment is the parent of its following
 * element(s) ( or children)
 */
public interface NLevelListItem {

	 /**
     * To expand or collapse an item of the list
     * so its children/siblings are either displayed or hidden
     */
    public void toggle();

    /**
     * Verify it is the item is expanded or collapsed
     * @return true or false
     */
    public boolean isExpanded();

    /**
     * The parent of this item or null if
     * this item is a top level item
     * @return
     */
    public NLevelListItem getParent();

    /**
     * Method to get the view of this NLevelListItem
     * @return
     */
    public View getView();
}
