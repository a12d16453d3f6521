/*
 * Feeds a two-level expandable list: each group is a header title from the headers list, and its
 * children are the entries stored under that same title in the child map. Child rows show a key
 * and a value, so every child object must be a StringPairInfo. When hole info is enabled, each
 * group row carries a button that hands that group's children to the viewer client as "Holes" and
 * then closes the hosting activity.
 */
package com.melrilix.glovius.lib;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.geometric.glovius.R;
import com.melrilix.utils.EventTracker;
import com.melrilix.utils.ViewerClientHolder;

import java.util.ArrayList;
import java.util.HashMap;

public class SecondLevelAdapter extends BaseExpandableListAdapter {

	private final Context mContext;
	private ArrayList<String> headers; // header titles
	/**
	 * Keyed by the exact strings in headers. A header with no entry here has no children.
	 */
	private HashMap<String, ArrayList<Object>> childData; // child data in format
												// of header title, child title
	private boolean showHoleInfo = false;

	public SecondLevelAdapter(Context context, ArrayList<String> listDataHeader,
			HashMap<String, ArrayList<Object>> listChildData, boolean showHoleInfo) {
		this.mContext = context;
		this.headers = listDataHeader;
		this.childData = listChildData;
		this.showHoleInfo = showHoleInfo;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Unlike getChildrenCount, this has no guard, so a missing key or a bad index throws.
		return this.childData.get(this.headers.get(groupPosition)).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		final StringPairInfo child = (StringPairInfo) getChild(groupPosition, childPosition);
		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) this.mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated only when no recycled view is offered. The key and value are rebound every
			// time.
			convertView = infalInflater.inflate(R.layout.analyze_hole_info, parent, false);
		}
		TextView keyView = (TextView) convertView.findViewById(R.id.key);
		TextView valueView = (TextView) convertView.findViewById(R.id.value);
		keyView.setText(child.getKey());
		valueView.setText(child.getValue());
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		try {
			// Any failure, such as a header missing from the map (size called on null) or an index
			// out of range, gives zero children instead of an exception.
			return this.childData.get(this.headers.get(groupPosition)).size();
		} catch (Exception e) {
			return 0;
		}
	}

	@Override
	public Object getGroup(int groupPosition) {
		return this.headers.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return this.headers.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		String headerTitle = (String) getGroup(groupPosition);
		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) this.mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(R.layout.analyze_second_level, parent, false);
		}
		TextView lblListHeader = (TextView) convertView.findViewById(R.id.secondleveltitle);
		lblListHeader.setText(headerTitle);

		Button showin3d = (Button) convertView.findViewById(R.id.showin3d);
		// Visibility is set on both branches because a recycled group view may come from a row
		// with either setting.
		if (showHoleInfo == true) {
			showin3d.setVisibility(View.VISIBLE);
			showin3d.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					EventTracker.SendCustomAction("View_Analyze_Show3D");
					// Looked up at click time using the groupPosition captured at bind, so the
					// list handed over is whatever the map holds then.
					String header = headers.get(groupPosition);
					ArrayList<Object> holes = childData.get(header);
					// The same list object from the map is passed on. mContext must be an
					// Activity, because it is cast and finished right after this update.
					ViewerClientHolder.getClient().update("Holes", holes);
					((Activity) mContext).finish();
				}
			});
		} else {
			showin3d.setVisibility(View.GONE);
		}
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are plain positions, so they stay stable only while headers and child lists keep
		// their order.
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
