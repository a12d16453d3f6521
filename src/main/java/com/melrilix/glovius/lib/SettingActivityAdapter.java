/*
 * Drives a settings list whose row kind is picked by the runtime class of each item.
 * StringPairInfo items become key/value rows, UserInternalInfo items become a title with an image
 * button, and anything else, null included, gets a default layout that is never bound.
 * getItemViewType picks the code, onCreateViewHolder inflates the matching layout and holder, and
 * onBindViewHolder casts back to that holder by the same code before filling it.
 */
package com.melrilix.glovius.lib;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.geometric.glovius.R;
import com.melrilix.utils.FileListClientHolder;
import com.melrilix.utils.UserCredentials;

import java.util.List;

public class SettingActivityAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * View type codes returned by getItemViewType. Both switches below depend on these three
	 * values staying distinct.
	 */
	private final int USER = 0;
	private final int IMAGE = 1;
	private final int DEFAULT = 2;

	/**
	 * Held by reference from the caller; updateMeasureUnit writes into it in place.
	 */
	private List<Object> items;
	Context context;

	public SettingActivityAdapter(List<Object> items, Context context) {
		this.items = items;
		this.context = context;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		View v;
		RecyclerView.ViewHolder vh;

		LayoutInflater inflater = LayoutInflater.from(parent.getContext());

		switch (viewType) {
		case USER:
			v = inflater.inflate(R.layout.setting_layout1, parent, false);
			// The holder class must match the code, because onBindViewHolder casts by the same
			// code.
			vh = new StringPairInfoViewHolder(v);
			break;
		case IMAGE:
			v = inflater.inflate(R.layout.setting_layout2, parent, false);
			vh = new UserInternalInfoViewHolder(v);
			break;
		// Covers DEFAULT and any other code, so an unexpected type still gets a holder.
		default:
			v = inflater.inflate(R.layout.default_setting_layout, parent, false);
			vh = new DefaultSettingViewHolder(v);
			break;
		}

		return vh;

	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

		switch (holder.getItemViewType()) {
		case USER:
			StringPairInfoViewHolder vh1 = (StringPairInfoViewHolder) holder;
			configureViewHolder1(vh1, position);
			break;
		case IMAGE:
			UserInternalInfoViewHolder vh2 = (UserInternalInfoViewHolder) holder;
			configureViewHolder2(vh2, position);
			break;
		// Default rows carry no data to bind.
		case DEFAULT:
			break;
		}

	}

	private void configureViewHolder1(StringPairInfoViewHolder vh1, int position) {
		StringPairInfo userInfo1 = (StringPairInfo) items.get(position);
		if (userInfo1 != null) {
			vh1.getLabel1().setText(userInfo1.getKey());
			vh1.getLabel2().setText(userInfo1.getValue());
		}
	}

	private void configureViewHolder2(UserInternalInfoViewHolder vh2, int position) {
		UserInternalInfo userInfo2 = (UserInternalInfo) items.get(position);
		if (userInfo2 != null) {
			vh2.getLabel1().setText(userInfo2.getTitle());
			// Matched on the sign-out title text.
			if (userInfo2.getTitle().equals(context.getString(R.string.signout))) {
				// Colours are read through the file-list client's activity rather than the
				// adapter's context, so that client must be available whenever rows bind.
				vh2.getLabel1().setTextColor(FileListClientHolder.getClient().getActivity().getResources().getColor(R.color.red));
			} else {
				// A recycled row takes back the layout's colour.
				vh2.getLabel1().setTextColor(FileListClientHolder.getClient().getActivity().getResources().getColor(R.color.dropboxfilenamecolor));
			}
			// The icon is set on every bind, so a recycled row shows this item's image.
			vh2.getImageButton().setImageResource(userInfo2.getImageId());
		}
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@Override
	public int getItemViewType(int position) {
		// instanceof is false for null, so a null entry maps to DEFAULT.
		if (items.get(position) instanceof StringPairInfo) {
			return USER;
		} else if ((items.get(position) instanceof UserInternalInfo)) {
			return IMAGE;
		} else
			return DEFAULT;
	}

	public class StringPairInfoViewHolder extends RecyclerView.ViewHolder {
		private TextView label1;
		private TextView label2;

		public StringPairInfoViewHolder(View itemView) {
			super(itemView);
			this.label1 = (TextView) itemView.findViewById(R.id.title1);
			this.label2 = (TextView) itemView.findViewById(R.id.data);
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

	public class UserInternalInfoViewHolder extends RecyclerView.ViewHolder {
		private TextView label1;
		private ImageButton imageButton;

		public UserInternalInfoViewHolder(View itemView) {
			super(itemView);
			this.label1 = (TextView) itemView.findViewById(R.id.title2);
			this.imageButton = (ImageButton) itemView.findViewById(R.id.data2);
		}

		public TextView getLabel1() {
			return label1;
		}

		public ImageButton getImageButton() {
			return imageButton;
		}
	}

	public class DefaultSettingViewHolder extends RecyclerView.ViewHolder {
		private LinearLayout defaultLayout;

		public DefaultSettingViewHolder(View itemView) {
			super(itemView);
			this.defaultLayout = (LinearLayout) itemView.findViewById(R.id.defaultlayout);
		}
	}

	public void updateMeasureUnit(int position) {
		// Replaces the entry with a fresh key/value pair read from UserCredentials, without
		// notifying the adapter. The caller must refresh the row, for example with
		// notifyItemChanged. The position must be inside the list, or set throws.
		items.set(position, new StringPairInfo(context.getResources().getString(R.string.measurementunit), new UserCredentials().getMeasureUnit()));
	}
}
