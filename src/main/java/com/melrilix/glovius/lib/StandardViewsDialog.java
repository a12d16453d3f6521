package com.melrilix.glovius.lib;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.geometric.glovius.R;
import com.melrilix.opengl.CustomGLSurfaceView;
import com.melrilix.opengl.OGLRenderer;
import com.melrilix.utils.EventTracker;
import com.melrilix.utils.ViewerClientHolder;

/**
 * Popup list of the fixed standard camera views plus a Play entry. Picking a row applies it and
 * closes the dialog.
 */
public class StandardViewsDialog extends Dialog {

	/**
	 * Just stores the data that we want to show in the list
	 */
	private static final String[] DATA = new String[] { "Front", "Back", "Top",
			"Bottom", "Right", "Left", "Isometric", "Play" };

	/**
	 * This array runs parallel to DATA. Index i gives both the label and the icon of row i, so
	 * both arrays must keep the same order and length.
	 */
	private static final int[] IMAGEDATA = new int[] { R.drawable.ic_frontview,
			R.drawable.ic_backview, R.drawable.ic_topview,
			R.drawable.ic_bottomview, R.drawable.ic_rightview,
			R.drawable.ic_leftview, R.drawable.ic_isometricview,
			R.drawable.ic_playstandardviews };

	private static class EfficientAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Bitmap[] mIcon;

		public EfficientAdapter(Context context) {
			// Cache the LayoutInflate to avoid asking for a new one each time.
			mInflater = LayoutInflater.from(context);

			// The size is fixed at 8 and must be at least IMAGEDATA.length, or the loop below runs
			// past the end.
			mIcon = new Bitmap[8];
			// Icons bound to the rows.
			for (int i = 0; i < IMAGEDATA.length; i++) {
				mIcon[i] = BitmapFactory.decodeResource(context.getResources(),
						IMAGEDATA[i]);
			}

		}

		/**
		 * The number of items in the list is determined by the number of
		 * entries in our array.
		 * 
		 * @see android.widget.ListAdapter#getCount()
		 */
		public int getCount() {
			return DATA.length;
		}

		/**
		 * Since the data comes from an array, just returning the index is
		 * sufficent to get at the data. If we were using a more complex data
		 * structure, we would return whatever object represents one row in the
		 * list.
		 * 
		 * @see android.widget.ListAdapter#getItem(int)
		 */
		public Object getItem(int position) {
			// The row index itself is the item, because row data is looked up by index in DATA and
			// mIcon.
			return position;
		}

		/**
		 * Use the array index as a unique id.
		 * 
		 * @see android.widget.ListAdapter#getItemId(int)
		 */
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Make a view to hold each row.
		 * 
		 * @see android.widget.ListAdapter#getView(int, android.view.View,
		 *      android.view.ViewGroup)
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			// A ViewHolder keeps references to children views to avoid
			// unneccessary calls
			// to findViewById() on each row.
			ViewHolder holder;

			// When convertView is not null, we can reuse it directly, there is
			// no need
			// to re-inflate it. We only inflate a new View when the convertView
			// supplied
			// by ListView is null.
			if (convertView == null) {
				// Only new rows are inflated. Recycled rows keep their ViewHolder in the view tag.
				convertView = mInflater.inflate(
						R.layout.standard_views_dialog_entry, null);

				// Creates a ViewHolder and store references to the two children
				// views
				// we want to bind data to.
				holder = new ViewHolder();
				holder.setText((TextView) convertView.findViewById(R.id.text));
				holder.setIcon((ImageView) convertView.findViewById(R.id.icon));

				convertView.setTag(holder);
			} else {
				// Get the ViewHolder back to get fast access to the TextView
				// and the ImageView.
				holder = (ViewHolder) convertView.getTag();
			}

			holder.getText().setText(DATA[position]);
			holder.getIcon().setImageBitmap(mIcon[position]);

			return convertView;
		}

		static class ViewHolder {
			TextView text;
			ImageView icon;

			public TextView getText() {
				return text;
			}

			public void setText(TextView text) {
				this.text = text;
			}

			public ImageView getIcon() {
				return icon;
			}

			public void setIcon(ImageView icon) {
				this.icon = icon;
			}

		}
	}

	/**
	 * The owner is taken from the viewer client's activity, which must exist when this is
	 * constructed.
	 */
	public StandardViewsDialog() {
		super(ViewerClientHolder.getClient().getActivity());
	}

	/**
	 * Call this once before showing. It sets the content view, binds the list and positions the
	 * window.
	 */
	public Dialog create(final OGLRenderer glRenderer, final CustomGLSurfaceView glView) {

		Activity context = ViewerClientHolder.getClient()
				.getActivity();
		
		setContentView(R.layout.standard_views_dialog);
		this.setCanceledOnTouchOutside(true);

		// Get a reference to the ListView holder
		ListView listView = (ListView) this.findViewById(R.id.views_list);
		
		// Sets the adapter that provides the data to this list.
		EfficientAdapter ef = new EfficientAdapter(context);
		listView.setAdapter(ef);

		// React to user clicks on item
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, final View v,
					final int position, long id) {
				// Index 7 is "Play", the last entry in DATA. Moving it in DATA means changing this
				// check too.
				if (position == 7) {
					// Play is clicked
					EventTracker.SendCustomAction("View_SV_Play");
					// RENDER THREAD
					final Thread thread = new Thread() {
						public void run() {
							glRenderer.actRenderer.camera.startContinuosAnimation();
							glRenderer.actRenderer.camera.animateStdViews(glView);
							glView.requestRender();
						}
					};
					thread.start();
					// Close the popup
					StandardViewsDialog.this.dismiss();
				} else {
					// RENDER THREAD
					final Thread thread = new Thread() {
						public void run() {
							// Camera orientation codes start at 1: Front at row 0 sends 1, and
							// Isometric at row 6 sends 7.
							glRenderer.actRenderer.camera.setCameraOrientation(
									(position + 1), glView);
							glView.requestRender();
						}
					};
					thread.start();
					// Close the popup
					StandardViewsDialog.this.dismiss();

				}
			}
		});

		// Display on top left
		Window w = this.getWindow();
		WindowManager.LayoutParams p = w.getAttributes();
		p.gravity = Gravity.TOP | Gravity.LEFT;

		// These are offsets in pixels from the top-left corner, set by the gravity above.
		p.x = 100;
		p.y = 250;
		// Clearing the dim flag keeps the model behind the popup at full brightness.
		p.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;

		w.setAttributes(p);

		ColorDrawable background = new ColorDrawable(Color.WHITE);
		// An alpha of 40 out of 255 gives a mostly transparent white background.
		background.setAlpha(40);
		

		ContextCompat.getColor(ViewerClientHolder.getClient().getActivity(), android.R.color.black);
							
		this.getWindow().setBackgroundDrawable(background);

		return this;
	}
}
