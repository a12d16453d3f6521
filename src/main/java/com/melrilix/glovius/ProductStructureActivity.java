/*
 * Shows the loaded model's node tree as an expandable list and ties list taps to the 3D viewer.
 * onCreate sets up the toolbar and then builds the list from the renderer obtained through
 * ViewerClientHolder. In that renderer, nodeHierarchy maps a node id to its array of child ids,
 * and nodeList and nodeNames are read with those same ids. A tap toggles the item, re-filters the
 * adapter and selects the node in the renderer under a new action mode. A long press sends the
 * node id to the client under "Attribute_Activity".
 */
package com.melrilix.glovius;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.melrilix.glovius.lib.ActionModeCallback;
import com.melrilix.glovius.lib.nLevelExpandableListItems.ListObject;
import com.melrilix.glovius.lib.nLevelExpandableListItems.NLevelAdapter;
import com.melrilix.glovius.lib.nLevelExpandableListItems.NLevelItem;
import com.melrilix.glovius.lib.nLevelExpandableListItems.NLevelView;
import com.melrilix.opengl.OGLRenderer;
import com.melrilix.parser.Node;
import com.melrilix.utils.ViewerClientHolder;

import java.util.ArrayList;
import java.util.List;

public class ProductStructureActivity extends AppCompatActivity {

	Toolbar toolbar;
	/**
	 * Holds the action mode of the previous selection so the next selection can finish it first.
	 */
	private ActionMode mActionmode;
	private OGLRenderer oglRenderer;

	private ListView listView;
	private List<NLevelItem> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_product_structure);

		toolbar = (Toolbar) findViewById(R.id.ps_app_bar);

		setTitle(getResources().getString(R.string.components));
		toolbar.setTitleTextColor(Color.WHITE);

		setSupportActionBar(toolbar);

		// The stock back arrow is tinted white so it matches the white title text.
		Drawable backIcon = ContextCompat.getDrawable(ProductStructureActivity.this.getActivity(), R.drawable.abc_ic_ab_back_material);
		backIcon.setColorFilter(ContextCompat.getColor(ProductStructureActivity.this, R.color.white), PorterDuff.Mode.SRC_ATOP);
		getSupportActionBar().setHomeAsUpIndicator( backIcon );
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
		
		NLevelExpandableListView();
	}

	//Setup listview and display product structure components items
	private void NLevelExpandableListView(){

		listView = (ListView) findViewById(R.id.listView1);
		list = new ArrayList<>();

		final LayoutInflater inflater = LayoutInflater.from(this);

		// Every later method reads oglRenderer, so it must be set here before the list is
		// populated or any item is selected.
		oglRenderer = ViewerClientHolder.getClient().getGLRenderer();

		// With an empty hierarchy, no items, adapter or listeners are set up. Entry 0 acts as the
		// root: if it has children, the tree is walked from node 0; otherwise a single item for
		// node 0 is shown.
		if (!oglRenderer.actRenderer.modelRenderer.cont.nodeHierarchy.isEmpty()) {
			if(oglRenderer.actRenderer.modelRenderer.cont.nodeHierarchy.get(0).length > 0) {
				populateStructureData(null, inflater, 0, 0);
			} else {
				populateSingleStructureData(null, inflater);
			}

			// The adapter receives a flat list in which each item's subtree follows it directly,
			// so it is created only after population has finished.
			NLevelAdapter adapter = new NLevelAdapter(list);
			listView.setAdapter(adapter);

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

					((NLevelAdapter) listView.getAdapter()).toggle(position);
					((NLevelAdapter) listView.getAdapter()).getFilter().filter();

					NLevelItem selectedItem = (NLevelItem) ((NLevelAdapter) listView.getAdapter()).getItem(position);

					showComponentOptions(selectedItem);
				}
			});
			// A long press shows the attributes of that component.
			listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
					// Returning true consumes the long press, so the ordinary click handler does
					// not also run for it.
					ViewerClientHolder.getClient().update("Attribute_Activity", ((NLevelItem) ((NLevelAdapter) listView.getAdapter()).getItem(position)).getNode().id);
					return true;
				}
			});
		}
	}

	//if single node present then use the name of the first node of the model
	private void populateSingleStructureData(final Object object, final LayoutInflater inflater) {
		// Level 0 and isLast set to true mean that no indent and no expand button are shown for
		// this only item.
		Node node = oglRenderer.actRenderer.modelRenderer.nodeList.get(0);
		NLevelItem nLevelItem = itemView(0, oglRenderer.actRenderer.modelRenderer.cont.nodeNames.get(0).second, null, inflater, 0, true, node);
		list.add(nLevelItem);
	}

	//populate list with product structure components items
	private void populateStructureData(final NLevelItem parent, final LayoutInflater inflater, int nodeId, int offset) {

		try {
			// The walk is depth first: each child is added and its subtree is added before its
			// next sibling. For example, hierarchy {0:[1,2], 1:[3], 2:[], 3:[]} yields the order
			// 1, 3, 2. Any exception inside the loop ends the walk there, and the items added so
			// far are kept.
			int childrenCount = oglRenderer.actRenderer.modelRenderer.cont.nodeHierarchy.get(nodeId).length;
			int[] childrenIds = oglRenderer.actRenderer.modelRenderer.cont.nodeHierarchy.get(nodeId);
			for (int childIndex = 0; childIndex < childrenCount; childIndex++) {
				Node node = oglRenderer.actRenderer.modelRenderer.nodeList.get(childrenIds[childIndex]);
				int childOffset = node.offset;
				// The isLast argument is true when the child has no children of its own, so it
				// marks a leaf rather than the last sibling. The offset given to this call becomes
				// the item's level, and the child's own node.offset becomes the level of its
				// children.
				final NLevelItem nLevelItem = itemView(nodeId, oglRenderer.actRenderer.modelRenderer.cont.nodeNames.get(childrenIds[childIndex]).second, parent, inflater, offset, oglRenderer.actRenderer.modelRenderer.cont.nodeHierarchy.get(childrenIds[childIndex]).length > 0 ? false : true, node);
				list.add(nLevelItem);
				if( oglRenderer.actRenderer.modelRenderer.cont.nodeHierarchy.get(childrenIds[childIndex]).length > 0) {
					//Populate remaining child recursively
					populateStructureData(nLevelItem, inflater, childrenIds[childIndex], childOffset);
				}
			}
		} catch (Exception e) {
			//ignored
		}
	}

	//create item view related to each product structure component
	private NLevelItem itemView(final int nodeId, String name, final NLevelItem parent, final LayoutInflater inflater, final int level, final boolean isLast, Node node) {

		// The view is inflated anew on each getView call, so the expanded state is read fresh
		// every time. The name's left margin is level*10 pixels, so level 3 indents by 30.
		return new NLevelItem(new ListObject(name), parent, new NLevelView() {
			@Override
			public View getView(NLevelItem nLevelItem) {
				View view = inflater.inflate(R.layout.ps_list_item, null);
				TextView textView = view.findViewById(R.id.node_name);
				textView.setText(((ListObject) nLevelItem.getWrappedObject()).getName());
				ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) textView.getLayoutParams();
				marginLayoutParams.setMargins(level*10, 5, 5, 5);
				ImageView expandButton = view.findViewById(R.id.expand);
				// Storing the leaf flag on the item lets showComponentOptions read it back through
				// isLast().
				nLevelItem.setLast(isLast);
				// The expand button is made visible only for items with children, and it shows the
				// collapse icon while the item is expanded.
				if(!isLast) {
					expandButton.setVisibility(View.VISIBLE);
				}
				if(nLevelItem.isExpanded()) {
					expandButton.setImageDrawable(getActivity().getDrawable(R.drawable.ic_action_collapse));
				}
				return view;
			}
		}, node);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle presses on the action bar items
		switch (item.getItemId()) {
			case android.R.id.home:
				// Home finishes the activity, and then the default handling still runs through the
				// shared return.
				finish();
				break;
			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	//Display options on click of component item
	private void showComponentOptions(NLevelItem selectedItem) {

		// The earlier selection's action mode is finished and its highlights are cleared before a
		// new node is picked.
		if(mActionmode != null) {
			mActionmode.finish();
			oglRenderer.actRenderer.modelRenderer.clearHighlights();
		}

		// The pick state is reset before the new node id is set, so the previous selection does
		// not carry over.
		oglRenderer.pickRenderer.nodeSelected = false;
		oglRenderer.pickRenderer.resetDimensionViews();

		Node node = selectedItem.getNode();
		oglRenderer.pickRenderer.setNodeId(node.id);
		oglRenderer.actRenderer.modelRenderer.showNodeWithHierarchy(0, true);

		// The last argument is true when the selected node has children.
		mActionmode = ((ProductStructureActivity)ProductStructureActivity.this).startActionMode(
				new ActionModeCallback(oglRenderer.pickRenderer, oglRenderer.actRenderer, !selectedItem.isLast()));

		// Asks for a redraw so that the new selection appears in the GL view.
		ViewerClientHolder.getClient().getGLView().requestRender();
	}
	
	private ProductStructureActivity getActivity() {
		return ProductStructureActivity.this;
	}

}
