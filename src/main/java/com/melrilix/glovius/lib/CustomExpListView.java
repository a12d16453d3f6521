/*
 * ExpandableListView whose height is measured against a very large AT_MOST bound, so it takes the
 * height of all its rows when nested inside another list's child row.
 */
package com.melrilix.glovius.lib;

import android.content.Context;
import android.widget.ExpandableListView;

public class CustomExpListView extends ExpandableListView {
    public CustomExpListView(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(999999, MeasureSpec.AT_MOST));
    }
}
