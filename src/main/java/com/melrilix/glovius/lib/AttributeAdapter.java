/*
 * Lists StringPairInfo key/value rows in a RecyclerView and lets a text query narrow them. The
 * full list stays in items and the shown list in filteredItems, which starts as a copy. The filter
 * from getFilter builds a new shown list on a background thread, and publishResults swaps it in
 * and refreshes the whole view.
 */
package com.melrilix.glovius.lib;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.geometric.glovius.R;

import java.util.ArrayList;

public class AttributeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {
    /**
     * items is never changed here. filteredItems is what getItemCount and onBindViewHolder read,
     * and it starts as a separate copy of items.
     */
    private ArrayList<Object> items, filteredItems = new ArrayList<>();

    public AttributeAdapter(ArrayList<Object> items) {
        this.items = items;
        this.filteredItems.addAll(items);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());

        View v1 = inflater.inflate(R.layout.attribtes_items, viewGroup, false);
        return new StringPairInfoHolder(v1);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        StringPairInfoHolder vh1 = (StringPairInfoHolder) viewHolder;
        // Positions index filteredItems, so after filtering, position 0 is the first matching row,
        // not the first attribute.
        StringPairInfo stringPairInfo = (StringPairInfo) filteredItems.get(position);
        if (stringPairInfo != null) {
            vh1.getLabel1().setText(stringPairInfo.getKey());
            vh1.getLabel2().setText(stringPairInfo.getValue());
        }
    }

    @Override
    public int getItemCount() {
        return filteredItems.size();
    }

    public class StringPairInfoHolder extends RecyclerView.ViewHolder {

        private TextView label1;
        private TextView label2;

        public StringPairInfoHolder(View itemView) {
            super(itemView);
            label1 = (TextView) itemView.findViewById(R.id.key);
            label2 = (TextView) itemView.findViewById(R.id.value);
        }

        public TextView getLabel1() {
            return label1;
        }

        public void setLabel1(TextView label1) {
            this.label1 = label1;
        }

        public TextView getLabel2() {
            return label2;
        }

        public void setLabel2(TextView label2) {
            this.label2 = label2;
        }
    }

    @Override
    public Filter getFilter() {
        // A new Filter is built on each call, so no state is kept between queries.
        Filter myFilter = new Filter() {
            //Automatic on background thread
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                ArrayList<Object> result;
                if (charString.isEmpty()) {
                    // An empty query makes the result the same list object as items.
                    result = items;
                } else {
                    // For the query "Mat", a key "MATERIAL" matches after both sides are
                    // lower-cased. A value "material" under a non-matching key does not match,
                    // because the value test keeps the query's case.
                    ArrayList<Object> filteredList = new ArrayList<>();
                    for (Object object : items) {
                        // Every entry is cast to StringPairInfo, so items must hold only that
                        // type.
                        StringPairInfo stringPairInfo = (StringPairInfo) object;
                        // match on the key (case-insensitive) or on the value
                        if (stringPairInfo.getKey().toLowerCase().contains(charString.toLowerCase()) || stringPairInfo.getValue().contains(charSequence)) {
                            filteredList.add(object);
                        }
                    }

                    result = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;
            }

            //Automatic on UI thread
            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // The results hold an ArrayList of Object from either branch above, and the whole
                // list is redrawn rather than single rows updated.
                filteredItems = (ArrayList<Object>) filterResults.values;
                notifyDataSetChanged();
            }
        };
        return myFilter;
    }
}
