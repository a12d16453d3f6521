/*
 * Lists shared model files in a RecyclerView, with each row showing name, size, thumbnail and
 * status; a tap opens a local copy in the viewer or starts a download. Downloads are tracked in
 * two static maps keyed by file id, so a running DownloadCloudFileTask outlives any single holder
 * or adapter, and when a Downloading item is rebound its task is pointed at the new holder. The
 * item's type field carries state between binds and clicks: it goes from Cloud to Downloading on a
 * tap, while onBindViewHolder resets local items to Local and idle remote items to Cloud.
 */
package com.melrilix.glovius.lib;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.geometric.glovius.R;
import com.melrilix.cloud.DeleteSharedFileTask;
import com.melrilix.cloud.DownloadCloudFileTask;
import com.melrilix.utils.EventTracker;
import com.melrilix.utils.FileListClientHolder;
import com.melrilix.utils.ImageUtils;
import com.melrilix.utils.ListUtils;
import com.melrilix.utils.LocalFolder;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class SharedFileListAdapter extends RecyclerView.Adapter<SharedFileListAdapter.ListViewHolder> {

	private ArrayList<GloviusFileItem> data;
	/**
	 * Static, so it is shared by every adapter instance for the life of the process. There is one
	 * task per file id; a later put for the same id replaces the earlier entry.
	 */
	public static HashMap<String, DownloadCloudFileTask> tasklist = new HashMap<String, DownloadCloudFileTask>();
	/**
	 * Maps each downloading file id to itself, which makes it a set of the ids in progress.
	 */
	public static HashMap<String, String> downloadingHolders = new HashMap<String, String>();
	private Context context;

	public SharedFileListAdapter(ArrayList<GloviusFileItem> data, Context context) {
		// if calling Activity is passing fileItemsList as null, we take care of it to avoid null pointer exception
		if (data == null) {
			this.data = new ArrayList<GloviusFileItem>();
		} else {
			this.data = data;
		}
		this.context = context;
	}

	public class ListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		private ProgressBar glProgressBar;
		private ImageView glthumbnailImage;
		private TextView glFileName;
		private TextView glFileSize;
		private ImageView glSyncImage;
		private ImageView analyzeInfo;
		private Context context;

		private ListViewHolder currentHolder;
		private String path;

		public ListViewHolder(View v, Context context) {
			super(v);
			glProgressBar = (ProgressBar) v.findViewById(R.id.gl_progressbar);
			glthumbnailImage = (ImageView) v.findViewById(R.id.gl_thumbnail);
			glFileName = (TextView) v.findViewById(R.id.gl_filename);
			glFileSize = (TextView) v.findViewById(R.id.gl_filesize);
			glSyncImage = (ImageView) v.findViewById(R.id.gl_syncbutton);
			analyzeInfo = (ImageView) v.findViewById(R.id.analyse_info);
			this.context = context;
			v.setOnClickListener(this);
			currentHolder = this;
			path = "default";
		}

		public ProgressBar getGlProgressBar() {
			return glProgressBar;
		}

		public void setGlProgressBar(ProgressBar glProgressBar) {
			this.glProgressBar = glProgressBar;
		}

		public ImageView getGlthumbnailImage() {
			return glthumbnailImage;
		}

		public void setGlthumbnailImage(ImageView glthumbnailImage) {
			this.glthumbnailImage = glthumbnailImage;
		}

		public TextView getGlFileName() {
			return glFileName;
		}

		public void setGlFileName(TextView glFileName) {
			this.glFileName = glFileName;
		}

		public TextView getGlFileSize() {
			return glFileSize;
		}

		public void setGlFileSize(TextView glFileSize) {
			this.glFileSize = glFileSize;
		}

		public ImageView getGlSyncImage() {
			return glSyncImage;
		}

		public void setGlSyncImage(ImageView glSyncImage) {
			this.glSyncImage = glSyncImage;
		}

		@Override
		public void onClick(View v) {
			// Taps for which isFastClick returns true are ignored.
			if(ListUtils.isFastClick()) {
				return;
			}

			// The layout position picks the item from the adapter's current list at tap time.
			int position = getLayoutPosition();
			GloviusFileItem item = data.get(position);

			if (item.isLocalFile()) {
				EventTracker.SendCustomAction("App_Open_GloviusFile");
				// open file directly in viewer
				String fileNameToStore = item.getFileNameToStore() + ".glovius";
				String path = new File(new LocalFolder().getAppDataFolder(), fileNameToStore).toString();
				LocalFolder.setCurrentUnzipFilePath(fileNameToStore);
				FileListClientHolder.getClient().openViewer(path, item.getFileName(), item.getFileNameToStore(), item.getFileid(), item.getFormatList(),
						item.isSharedFile(), "local", item.isUnlocked());

			}
			// This is not an else branch: a local item skips it because onBindViewHolder has
			// already set its type to Local.
			if (item.getType().equals(GloviusFileItem.GloviusFileType.Cloud)) {
				// Setting the type first makes a later rebind of this row show progress and
				// reattach the task instead of falling back to Cloud.
				item.setType(GloviusFileItem.GloviusFileType.Downloading);
				getGlProgressBar().setVisibility(View.VISIBLE);

				SharedFileListAdapter.downloadingHolders.put(item.getFileid(), item.getFileid());
				item.setDownloading(true);

				DownloadCloudFileTask task = new DownloadCloudFileTask();
				SharedFileListAdapter.tasklist.put(item.getFileid(), task);
				// The thread pool lets several downloads run in parallel instead of queueing on
				// the serial executor. The arguments are the file id and the stored name, in that
				// order.
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, item.getFileid(), item.getFileNameToStore());
				// The holder is handed over after the start. A later rebind swaps in the new
				// holder through updateHolders.
				task.updateHolder(this);
			}
		}

		public ImageView getAnalyzeInfo() {
			return analyzeInfo;
		}

		public void setAnalyzeInfo(ImageView analyzeInfo) {
			this.analyzeInfo = analyzeInfo;
		}
	}

	@Override
	public ListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.glovius_file_list_entry, parent, false);
		ListViewHolder vh = new ListViewHolder(v, context);
		return vh;
	}

	@Override
	public void onBindViewHolder(final ListViewHolder holder, final int position) {
		final GloviusFileItem item = data.get(position);

		boolean downloading = false;

		if (item.isLocalFile()) {
			item.setType(GloviusFileItem.GloviusFileType.Local);
		} else {
			// Only the Downloading state survives a rebind; any other remote state is forced back
			// to Cloud.
			downloading = item.getType().equals(GloviusFileItem.GloviusFileType.Downloading);
			if (downloading) {
				// download of this item was already in progress, reattach the running task to this holder
				updateHolders(holder, item);
				holder.getGlProgressBar().setVisibility(View.VISIBLE);
			} else {
				holder.getGlProgressBar().setVisibility(View.GONE);
				item.setType(GloviusFileItem.GloviusFileType.Cloud);
			}
		}

		// Both are set visible again because a recycled holder may have them hidden from a
		// previous item.
		holder.getGlSyncImage().setVisibility(View.VISIBLE);
		holder.getGlFileSize().setVisibility(View.VISIBLE);

		holder.getGlFileName().setText(item.getFileName());
		holder.getGlFileSize().setText(item.getSize());
		holder.getGlSyncImage().setImageResource(R.drawable.ic_dialog_cloud);
		// Rows without analyze data hide the info icon, and the listener is set only when the icon
		// is shown.
		if (item.getAnalyzeData() == null)
			holder.getAnalyzeInfo().setVisibility(View.GONE);
		else {
			holder.getAnalyzeInfo().setVisibility(View.VISIBLE);
			holder.getAnalyzeInfo().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Passes the row's position at the time of the tap.
					FileListClientHolder.getClient().showAlertDialog(holder.getAdapterPosition());
				}
			});
		}

		holder.getGlSyncImage().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Only the progress bar is shown; this icon starts no download.
				holder.getGlProgressBar().setVisibility(View.VISIBLE);
			}
		});
		// The thumbnail is looked up as <thumbnail folder>/<stored name>.png and decoded with 100,
		// 100 as the requested size. A missing file falls back to the notification icon.
		String thumbnailPath = new LocalFolder().getThumbnailImgFolder() + "/" + item.getFileNameToStore() + ".png";
		if (new File(thumbnailPath).exists()) {
			holder.getGlthumbnailImage().setImageBitmap(
					ImageUtils.decodeSampledBitmapFromResource(thumbnailPath, 100, 100));
		} else {
			holder.getGlthumbnailImage().setImageResource(R.drawable.ic_notification_icon);
		}
		// INVISIBLE rather than GONE keeps the icon's space, so local and cloud rows keep the same
		// layout.
		if (item.getType().equals(GloviusFileItem.GloviusFileType.Local)) {
			holder.getGlSyncImage().setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public int getItemCount() {
		return data.size();
	}

	/**
	 * Replaces the list reference and redraws every row. setData below swaps the list without
	 * notifying, so the view shows it only after a later notify.
	 */
	public void updateList(ArrayList<GloviusFileItem> data) {
		this.data = data;
		notifyDataSetChanged();
	}

	public void setData(ArrayList<GloviusFileItem> data) {
		this.data = data;
	}

	private void updateHolders(ListViewHolder holder, GloviusFileItem item) {
		// delegate holder
		if (tasklist != null) {
			DownloadCloudFileTask task = tasklist.get(item.getFileid());
			if (task != null) {
				task.updateHolder(holder);
			}
		}
	}

	public void onSaveInstanceState(Bundle outState) {
		// Saved under resource-string keys, so restoring code must read them back with the same
		// keys.
		outState.putParcelableArrayList(context.getString(R.string.mainlist), data);
		// Both maps are static, so this saves shared state rather than anything specific to this
		// adapter. The tasks are not Serializable; they go as Parcelables.
		outState.putParcelableArrayList(context.getString(R.string.tasklist), new ArrayList<>(tasklist.values()));
		outState.putSerializable(context.getString(R.string.downloadedholders), downloadingHolders);
	}

	public void remove(int pos) {
		// The row is removed from the list and the screen at once, and then the delete task starts
		// with the file id and the stored name.
		GloviusFileItem item = data.get(pos);
		data.remove(pos);
		notifyItemRemoved(pos);

		String fileId = item.getFileid();
		new DeleteSharedFileTask().execute(fileId, item.getFileNameToStore());
	}

	/**
	 * Returns the live list, not a copy, so changes made through it bypass adapter notifications.
	 */
	public ArrayList<GloviusFileItem> getData() {
		return data;
	}
}
