/*
 * Drives the contextual action bar shown for a picked node in the 3D view. onCreateActionMode
 * inflates the menu, highlights the picked node unless it is transparent, and hides items that do
 * not apply. onActionItemClicked then runs dimensions, hide/show, isolate, show all and
 * transparent/solid on the model renderer, keeping the items' titles and enabled states in step.
 * Each action logs an event and requests a redraw of the GL view. The node acted on comes from
 * pickRenderer.getNodeId(), and the GL view and activity come from ViewerClientHolder.
 */
package com.melrilix.glovius.lib;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.geometric.glovius.R;
import com.melrilix.opengl.ActObjectPickRenderer;
import com.melrilix.opengl.ActRenderer;
import com.melrilix.parser.Node;
import com.melrilix.utils.EventTracker;
import com.melrilix.utils.ViewerClientHolder;

public class ActionModeCallback implements ActionMode.Callback {

    private ActObjectPickRenderer pickRenderer;
    private ActRenderer actRenderer;
    /**
     * Set by the caller; when true, the dimensions item is hidden for this pick.
     */
    private boolean hasChildren;

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // Stays false unless one of the known item ids matched, which tells the framework whether
        // the click was handled.
        boolean result = false;
        // The items are looked up on every click because the handlers below change the state of
        // items other than the one clicked.
        MenuItem HideMenuItem = mode.getMenu().findItem(R.id.hide);
        MenuItem TransparentMenuItem = mode.getMenu().findItem(R.id.transparent);
        MenuItem ShowAllMenuItem = mode.getMenu().findItem(R.id.show_all);
        MenuItem IsolateMenuItem = mode.getMenu().findItem(R.id.isolate);
        if (R.id.dimensions == item.getItemId()) {
            // Dimensions only switches the pick renderer's bounding box on; nothing in this class
            // switches it off.
            pickRenderer.drawBoundingbox(true);
            EventTracker.SendCustomAction("View_Dimension");
            ViewerClientHolder.getClient().getGLView().requestRender();
            result = true;
        }

        if (R.id.hide == item.getItemId()) {
            // The current title picks the branch: the literal "Hide" hides the node and its
            // hierarchy, and any other title shows it again. Transparent is disabled while the
            // node is hidden, and Show all becomes available.
            if (HideMenuItem.getTitle().equals("Hide")) {
                EventTracker.SendCustomAction("View_Hide");
                actRenderer.modelRenderer.showNodeWithHierarchy(pickRenderer.getNodeId(), false);
                HideMenuItem.setTitle(ViewerClientHolder.getClient().getActivity().getResources().getString(R.string.show));
                TransparentMenuItem.setEnabled(false);
                ShowAllMenuItem.setEnabled(true);
            } else {
                EventTracker.SendCustomAction("View_Show");
                actRenderer.modelRenderer.showNodeWithHierarchy(pickRenderer.getNodeId(), true);
                HideMenuItem.setTitle(ViewerClientHolder.getClient().getActivity().getResources().getString(R.string.hide));
                TransparentMenuItem.setEnabled(true);
            }

            ViewerClientHolder.getClient().getGLView().requestRender();
            result = true;
        }

        if (R.id.isolate == item.getItemId()) {
            Node model;
            // Isolation hides the hierarchy of the first entry in nodeList and then shows the
            // picked node's hierarchy. When that first entry is the root, only the picked branch
            // stays visible, and Isolate stays disabled until Show all is used.
            model = actRenderer.modelRenderer.nodeList.get(0);
            actRenderer.modelRenderer.showNodeWithHierarchy(model.id, false);
            actRenderer.modelRenderer.showNodeWithHierarchy(pickRenderer.getNodeId(), true);
            // The picked node is shown again, so the toggle offers Hide.
            HideMenuItem.setTitle(ViewerClientHolder.getClient().getActivity().getResources().getString(R.string.hide));
            HideMenuItem.setEnabled(true);
            TransparentMenuItem.setEnabled(true);
            ShowAllMenuItem.setEnabled(true);
            IsolateMenuItem.setEnabled(false);
            EventTracker.SendCustomAction("View_Isolate");
            ViewerClientHolder.getClient().getGLView().requestRender();
            result = true;
        }

        if (R.id.show_all == item.getItemId()) {
            // Node id 0 is shown with its hierarchy, then Hide, Isolate and Transparent are
            // re-enabled and Show all, having nothing left to do, is disabled.
            actRenderer.modelRenderer.showNodeWithHierarchy(0, true);
            HideMenuItem.setTitle(ViewerClientHolder.getClient().getActivity().getResources().getString(R.string.hide));
            ShowAllMenuItem.setEnabled(false);
            IsolateMenuItem.setEnabled(true);
            HideMenuItem.setEnabled(true);
            TransparentMenuItem.setEnabled(true);
            EventTracker.SendCustomAction("View_ShowAll");
            ViewerClientHolder.getClient().getGLView().requestRender();
            result = true;
        }

        if (R.id.transparent == item.getItemId()) {
            // As with Hide, the title text decides the branch. Making a node transparent also
            // clears highlights, and making it solid sets the title back to Transparent.
            if (TransparentMenuItem.getTitle().equals("Transparent")) {
                actRenderer.modelRenderer.TransparentNode(pickRenderer.getNodeId());
                actRenderer.modelRenderer.clearHighlights();
                EventTracker.SendCustomAction("View_Transparent");
                TransparentMenuItem.setTitle(ViewerClientHolder.getClient().getActivity().getResources().getString(R.string.solid));
            } else {
                actRenderer.modelRenderer.clearTransprencyOfNode(pickRenderer.getNodeId());
                EventTracker.SendCustomAction("View_Solid");
                TransparentMenuItem.setTitle(ViewerClientHolder.getClient().getActivity().getResources().getString(R.string.transparent));
            }
            ViewerClientHolder.getClient().getGLView().requestRender();
            result = true;
        }

        return result;

    }

    /**
     * The two renderers are held for the life of the action mode; pickRenderer supplies the node
     * id on each call.
     */
    public ActionModeCallback(ActObjectPickRenderer pickRenderer, ActRenderer actRenderer, boolean hasChildren) {
        this.pickRenderer = pickRenderer;
        this.actRenderer = actRenderer;
        this.hasChildren = hasChildren;
    }


    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        MenuInflater inflater = mode.getMenuInflater();
        inflater.inflate(R.menu.contextactionbar, menu);
        MenuItem TransparentMenuItem = mode.getMenu().findItem(R.id.transparent);

        // Highlights from any earlier pick are cleared first, so only the current node is
        // highlighted; a transparent node gets no highlight.
        actRenderer.modelRenderer.clearHighlights();
        if (!actRenderer.modelRenderer.isTransparent(pickRenderer.getNodeId())) {
            actRenderer.modelRenderer.HighlightNode(pickRenderer.getNodeId());
        }
        if (hasChildren) {
            MenuItem dimension = menu.findItem(R.id.dimensions);
            dimension.setVisible(false);
        }
        // Node id 0 is the node Show all also targets, so for it Hide, Isolate and Show all are
        // hidden.
        if (pickRenderer.getNodeId() == 0) {
            MenuItem HideMenuItem = menu.findItem(R.id.hide);
            MenuItem IsolateMenuItem = menu.findItem(R.id.isolate);
            MenuItem ShowAllMenuItem = menu.findItem(R.id.show_all);
            HideMenuItem.setVisible(false);
            IsolateMenuItem.setVisible(false);
            ShowAllMenuItem.setVisible(false);

        }
        // The transparent item's first title follows the node's current state, so the title toggle
        // in onActionItemClicked starts from that state.
        if (actRenderer.modelRenderer.isTransparent(pickRenderer.getNodeId())) {
            TransparentMenuItem.setTitle(ViewerClientHolder.getClient().getActivity().getResources().getString(R.string.solid));
        } else {
            TransparentMenuItem.setTitle(ViewerClientHolder.getClient().getActivity().getResources().getString(R.string.transparent));
        }
        return true;

    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false tells the framework the menu was not changed here.
        return false;
    }

    /**
     * Nothing is undone when the mode ends, so highlights, hidden nodes and transparency stay as
     * they were.
     */
    @Override
    public void onDestroyActionMode(ActionMode mode) {

    }
}
