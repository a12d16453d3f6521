/*
 * Binds a list of bill-of-materials rows to a RecyclerView, where each entry is either a heading
 * row (StringPairIndex) or a part row (BomNodeIdPair). Every row shares one layout and holder.
 * onBindViewHolder picks the styling from the entry's class, bold size 18 for headings and normal
 * size 14 for parts, and then fills the index, name and quantity columns.
 */
package com.melrilix.glovius.lib;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.geometric.glovius.R;
import com.melrilix.parser.BomNodeIdPair;

import java.util.ArrayList;

public class BomDataAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final int DATA = 0, TITLE = 1;

    /**
     * Held by reference from the caller. Any entry that is not a StringPairIndex is cast to
     * BomNodeIdPair on bind, so entries of other types throw ClassCastException.
     */
    ArrayList<Object> data;

    public BomDataAdapter(ArrayList<Object> data) {
        this.data = data;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.bom_list_entry, parent, false);
        return new BomDataHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // Both branches set size and typeface explicitly because a recycled holder still carries
        // the style of the row it last showed.
        if (data.get(position) instanceof StringPairIndex) {
            StringPairIndex pairIndex = (StringPairIndex) data.get(position);
            BomDataHolder itemHolder = (BomDataHolder) holder;

            itemHolder.getIndex().setTextSize(18);
            itemHolder.getQuantity().setTextSize(18);
            itemHolder.getName().setTextSize(18);

            itemHolder.getIndex().setTypeface(null, Typeface.BOLD);
            itemHolder.getQuantity().setTypeface(null, Typeface.BOLD);
            itemHolder.getName().setTypeface(null, Typeface.BOLD);


            // For headings, the quantity column takes the pair's value and the name column takes
            // its key.
            itemHolder.getIndex().setText(pairIndex.getIndex());
            itemHolder.getQuantity().setText(pairIndex.getValue());
            itemHolder.getName().setText(pairIndex.getKey());

        } else {
            BomNodeIdPair pair = (BomNodeIdPair) data.get(position);
            BomDataHolder itemHolder = (BomDataHolder) holder;

            itemHolder.getIndex().setTextSize(14);
            itemHolder.getQuantity().setTextSize(14);
            itemHolder.getName().setTextSize(14);

            itemHolder.getIndex().setTypeface(null, Typeface.NORMAL);
            itemHolder.getQuantity().setTypeface(null, Typeface.NORMAL);
            itemHolder.getName().setTypeface(null, Typeface.NORMAL);

            // The index is converted to a String because TextView.setText(int) would treat the
            // number as a string resource id.
            itemHolder.getIndex().setText(String.valueOf(pair.index));
            itemHolder.getName().setText(pair.bomName);
            // With null nodeIds the quantity is left empty, so a recycled row shows no old count.
            if(pair.nodeIds != null)
                itemHolder.getQuantity().setText(String.valueOf(pair.nodeIds.size()));
            else
                itemHolder.getQuantity().setText("");
        }

    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Looks up the three column views once per inflated row, so binding does not search the view
     * tree each time.
     */
    protected class BomDataHolder extends RecyclerView.ViewHolder {

        TextView index, name, quantity;

        public BomDataHolder(View view) {
            super(view);

            index = view.findViewById(R.id.index);
            name = view.findViewById(R.id.name);
            quantity = view.findViewById(R.id.quantity);
        }

        public TextView getIndex() {
            return index;
        }

        public void setIndex(TextView index) {
            this.index = index;
        }

        public TextView getName() {
            return name;
        }

        public void setName(TextView name) {
            this.name = name;
        }

        public TextView getQuantity() {
            return quantity;
        }

        public void setQuantity(TextView quantity) {
            this.quantity = quantity;
        }
    }
}
