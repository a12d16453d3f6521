package com.melrilix.glovius.lib.nLevelExpandableListItems;

import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 
 * The Adapter between a {@link List} of {@link NLevelItem} and the UI
 */
 
public class NLevelAdapter extends BaseAdapter {

    private List<NLevelItem> list;
    private List<NLevelListItem> filtered;
    
    /**
     * Use this method to set the filtered list of items to be shown in the ListView
     * @param filtered
     */
    private void setFiltered(ArrayList<NLevelListItem> filtered){
    	this.filtered = filtered;
    }

    /**
     * Create the Adapter from a list of {@link NLevelItem}s
     * @param list list of NLevelItems
     */
    public NLevelAdapter(List<NLevelItem> list) {
        this.list = list;
        // The visible rows are computed once at construction. Later expand or collapse changes
        // need a filter() run to show.
        this.filtered = this.filterItems();
    }

    /**
     * Get the size of the filered list
     * @return size of the filtered list
     */
    @Override
    public int getCount() {
        // The count comes from the visible rows, so positions index filtered, not list.
        return filtered.size();
    }
    
    /**
     * Get the NLevelItem from the filtered list according to index
     * represented by the position in the list
     * @param position
     * @return NLevelItem
     */
    @Override
    public NLevelListItem getItem(int position) {
        return filtered.get(position);
    }

    /**
     * Get the item's id for the given position in the list
     * @param position
     * @return
     */
    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    /**
     * Get the View that represents the Item at the given position
     * in the list
     * @param position
     * @param convertView
     * @param parent
     * @return
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return this.getItem(position).getView();
    }

    /**
     * Returns a new NLevelFilter to traverse the tree represented in thi levelled list
     * @return
     */
    public NLevelFilter getFilter() {
        // A new filter object is returned on each call. Each filter() call starts its own
        // background task.
        return new NLevelFilter();
    }

    /**
     * Filtered the list of items according to the expanded/collapse 
     * status of the items in the list
     * @return a {@link List} of {@link NLevelListItem} filtered according to their expansion status
     */
    private List<NLevelListItem> filterItems() {
        // Roots are always kept. Any other item is kept only when every ancestor is expanded. The
        // output follows the order of list, so children appear under their parent only when they
        // follow it in list. Every element must implement NLevelListItem or the casts throw.
        List<NLevelListItem> l = new ArrayList<NLevelListItem>();
        Iterator it = this.list.iterator();

        while (it.hasNext()) {
            NLevelListItem item = (NLevelListItem) it.next();
            NLevelListItem parent = item.getParent();

            if (parent == null) {
                l.add(item);
            } else {
                NLevelListItem tmp = item;
                boolean add = true;
                while ((tmp = tmp.getParent()) != null) {
                    if (!tmp.isExpanded()) {
                        add = false;
                        break;
                    }
                }
                if (add) {
                    l.add(item);
                }
            }
        }
        return l;
    }
    
    /**
     * Expand or collapse the item from the filtered list
     * at the position
     * @param position
     */
    public void toggle(int position) {
        // This flips the item's state only. The visible rows stay the same until
        // getFilter().filter() completes.
        this.filtered.get(position).toggle();
    }

    /**
     * A class to traverse the tree of levelled items
     * to filter according to status of expanded/collapse
     * 
     */
    public class NLevelFilter {

        /**
         * Filter the items based on expanded/collapsed status
         * of the items
         */
        public void filter() {
            new AsyncFilter().execute();
        }

        class AsyncFilter extends AsyncTask<Void, Void, ArrayList<NLevelListItem>> {

            /**
             * Filter the items from the tree
             * of the NLevelAdapter {@link NLevelAdapter }
             */
            @Override
            protected ArrayList<NLevelListItem> doInBackground(Void... params) {
                // The cast holds because filterItems always builds an ArrayList.
                return (ArrayList<NLevelListItem>) NLevelAdapter.this.filterItems();
            }

            /**
             * Display the filtered list in the UI
             * @param filtered
             */
            protected void onPostExecute(ArrayList<NLevelListItem> filtered) {
                // This runs on the UI thread. The list must be swapped before notifying, so the
                // ListView reads the new rows.
                NLevelAdapter.this.setFiltered(filtered);
                NLevelAdapter.this.notifyDataSetChanged();
            }
        };
    }
    
    

}
