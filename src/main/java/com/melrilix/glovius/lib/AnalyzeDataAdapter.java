/*
 * Shows a mixed list in a RecyclerView, where each entry is either a StringPairInfo key/value row
 * or an AnalyzeTitle heading. getItemViewType picks DATA or TITLE from the entry's class, and
 * onCreateViewHolder inflates the matching layout and holder. onBindViewHolder casts the entry
 * back and fills its labels. The list passed to the constructor is kept as is, not copied.
 */
package com.melrilix.glovius.lib;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.geometric.glovius.R;

import java.util.ArrayList;

public class AnalyzeDataAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<Object> items;

    /**
     * View type codes returned by getItemViewType and switched on in the two callbacks below.
     */
    private final int DATA = 0, TITLE = 1;

    public AnalyzeDataAdapter(ArrayList<Object> items) {
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Stays null only for a view type other than DATA or TITLE, which getItemViewType never
        // returns.
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());

        switch (viewType) {
            case TITLE:
                View v2 = inflater.inflate(R.layout.analyze_title, viewGroup, false);
                viewHolder = new AnalyzeTitleHolder(v2);
                break;
            case DATA:
                View v1 = inflater.inflate(R.layout.analyze_items, viewGroup, false);
                viewHolder = new StringPairInfoHolder(v1);
                break;
        }


        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        // The holder's view type, not the entry, picks the branch, so the casts below rely on
        // getItemViewType and onCreateViewHolder agreeing for the same position.
        switch (viewHolder.getItemViewType()) {
            case TITLE:
                AnalyzeTitleHolder vh2 = (AnalyzeTitleHolder) viewHolder;
                configureViewHolder2(vh2, position);
                break;
            case DATA:
                StringPairInfoHolder vh1 = (StringPairInfoHolder) viewHolder;
                configureViewHolder1(vh1, position);
                break;

        }
    }

    private void configureViewHolder2(AnalyzeTitleHolder vh2, int position) {
        AnalyzeTitle analyzeTitle = (AnalyzeTitle) items.get(position);
        // A null entry gets type TITLE, since instanceof fails for null. It is skipped here, so
        // the recycled row keeps its previous text.
        if (analyzeTitle != null) {
            vh2.getLabel1().setText(analyzeTitle.getTitle());
        }
    }

    private void configureViewHolder1(StringPairInfoHolder vh1, int position) {
        StringPairInfo stringPairInfo = (StringPairInfo) items.get(position);
        if (stringPairInfo != null) {
            vh1.getLabel1().setText(stringPairInfo.getKey());
            vh1.getLabel2().setText(stringPairInfo.getValue());
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {

        // Only StringPairInfo maps to DATA; AnalyzeTitle, null and any other object all map to
        // TITLE.
        if (items.get(position) instanceof StringPairInfo) {
            return DATA;
        } else if (items.get(position) instanceof AnalyzeTitle) {
            return TITLE;
        }

        return TITLE;
    }

    /**
     * Finds the key and value TextViews in the row once, so binding does not search the view
     * again.
     */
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

    public class AnalyzeTitleHolder extends RecyclerView.ViewHolder {

        private TextView label1;

        public AnalyzeTitleHolder(View itemView) {
            super(itemView);
            label1 = (TextView) itemView.findViewById(R.id.title);
        }

        public TextView getLabel1() {
            return label1;
        }

        public void setLabel1(TextView label1) {
            this.label1 = label1;
        }
    }

}
