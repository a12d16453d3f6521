package com.melrilix.glovius.lib.nLevelExpandableListItems;

import android.view.View;

import com.melrilix.parser.Node;

/**
 * One row of the levelled list: wraps a display object and the model node it stands for. A row
 * starts collapsed; its view comes from the given NLevelView.
 */
public class NLevelItem implements NLevelListItem {

    private Object wrappedObject;
    private NLevelItem parent;
    private NLevelView view;
    private Node node;
    private boolean isExpanded = false;
    private boolean isLast = false;

    public NLevelItem(Object wrappedObject, NLevelItem parent, NLevelView view, Node node) {
        this.wrappedObject = wrappedObject;
        this.parent = parent;
        this.view = view;
        this.node = node;
    }

    public Object getWrappedObject() {
        return wrappedObject;
    }

    public Node getNode() {
        return node;
    }

    public boolean isLast() {
        return isLast;
    }

    public void setLast(boolean isLast) {
        this.isLast = isLast;
    }

    @Override
    public void toggle() {
        isExpanded = !isExpanded;
    }

    @Override
    public boolean isExpanded() {
        return isExpanded;
    }

    @Override
    public NLevelListItem getParent() {
        return parent;
    }

    @Override
    public View getView() {
        return view.getView(this);
    }
}
