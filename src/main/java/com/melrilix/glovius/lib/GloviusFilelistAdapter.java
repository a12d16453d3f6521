/*
 * Backs a RecyclerView that lists file items one folder at a time. The full list in data is
 * filtered to the entries whose path equals the static currentPath, and that filtered list drives
 * the row count and the binding. Tapping a folder row appends its name to currentPath and
 * refilters, and handleBackPressed strips the last segment and refilters. Tapping a file row opens
 * a local file in the viewer, starts a cloud download, or asks the client to upload. Download
 * tasks are kept in the static tasklist so that a rebound row can reattach to its task. updateList
 * merges new items with the files in the app data folder, and remove drops an entry, deletes its
 * files and starts a delete task.
 */
package com.melrilix.glovius.lib;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.geometric.glovius.R;
import com.melrilix.cloud.DeleteFileTask;
import com.melrilix.cloud.DownloadCloudFileTask;
import com.melrilix.glovius.lib.GloviusFileItem.GloviusFileType;
import com.melrilix.utils.CollectionUtils;
import com.melrilix.utils.EventTracker;
import com.melrilix.utils.FileListClientHolder;
import com.melrilix.utils.ImageUtils;
import com.melrilix.utils.ListUtils;
import com.melrilix.utils.LocalFolder;
import com.melrilix.utils.PathUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class GloviusFilelistAdapter extends
		RecyclerView.Adapter<GloviusFilelistAdapter.ListViewHolder> {

	/**
	 * Known items across all folders. The constructor, onClick, updateList and handleBackPressed
	 * build filteredData from this list by matching the path.
	 */
	private ArrayList<GloviusFileItem> data;
	private Context context;
	/** The current folder */
	public static String currentFolder = "/";

	/** The relative path of the current folder */
	public static String currentPath = "/";

	/**
	 * Download tasks keyed by file id. The map is static, so it outlives a single adapter, and
	 * updateHolders can find a running task when its row is rebound.
	 */
	public static  HashMap<String, DownloadCloudFileTask> tasklist = new HashMap<>();

	/**
	 * Maps each file id of a download started from onClick to that same id, so it works as a set
	 * of ids.
	 */
	public static  HashMap<String, String> downloadingHolders = new HashMap<>();


	/**
	 * Rows of the current folder only. The positions used by onClick, onBindViewHolder and remove
	 * index into this list, not into data.
	 */
	public ArrayList<GloviusFileItem> filteredData;
	/**
	 * Files read from the app data folder by the last updateList call that had non-empty input.
	 */
	private ArrayList<GloviusFileItem> localFileData = new ArrayList<>();

	/**
	 * Filters by the static currentPath at construction, so a new adapter opens in whatever folder
	 * that path holds.
	 */
	public GloviusFilelistAdapter(ArrayList<GloviusFileItem> data, Context context) {
		this.data = data;
		this.filteredData = getFilteredList(data);
		this.context = context;
	}

	/**
	 * Holds the views of one row and handles taps on the whole row. As a non-static inner class it
	 * reads and replaces the adapter's filteredData directly.
	 */
	public class ListViewHolder extends RecyclerView.ViewHolder implements
			View.OnClickListener {
		private ProgressBar glProgressBar;

		public ProgressBar getSpinnerProgressBar() {
			return spinnerProgressBar;
		}

		public void setSpinnerProgressBar(ProgressBar spinnerProgressBar) {
			this.spinnerProgressBar = spinnerProgressBar;
		}

		private ProgressBar spinnerProgressBar;

		private ImageView glthumbnailImage;
		private TextView glFileName;
		private TextView glFileSize;
		private ImageView glSyncImage;
		private ImageView analyzeInfo;

		/**
		 * Stays "default" until setCommonHolderSettings copies the item's path into it.
		 */
		private String path;
		private TextView uploadMessage;
		private Context context;
		private ListViewHolder currentHolder;

		public RelativeLayout getHolder_parentlayout() {
			return holder_parentlayout;
		}

		public void setHolder_parentlayout(RelativeLayout holder_parentlayout) {
			this.holder_parentlayout = holder_parentlayout;
		}

		RelativeLayout holder_parentlayout;

		/**
		 * ctx is the adapter's context, passed in by onCreateViewHolder, and it is the context
		 * onClick uses for its toast.
		 */
		public ListViewHolder(View itemView, Context ctx) {
			super(itemView);

			glProgressBar = itemView
					.findViewById(R.id.gl_progressbar);
			glthumbnailImage = itemView.findViewById(R.id.gl_thumbnail);
			glFileName = itemView.findViewById(R.id.gl_filename);
			glFileSize = itemView.findViewById(R.id.gl_filesize);
			uploadMessage = itemView.findViewById(R.id.upload_message);
			glSyncImage = itemView.findViewById(R.id.gl_syncbutton);
			analyzeInfo = itemView.findViewById(R.id.analyse_info);
			spinnerProgressBar = itemView.findViewById(R.id.submitted_bar);
			holder_parentlayout =	itemView.findViewById(R.id.glovius_parentlayout);
			context = ctx;
			// Registering the holder as the listener sends every tap on the row to onClick below.
			itemView.setOnClickListener(this);
			this.currentHolder = this;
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
			// Drops taps that ListUtils.isFastClick judges to follow an earlier one too closely.
			if (ListUtils.isFastClick()) {
				return;
			}
			// The layout position indexes filteredData, so the two match only if
			// notifyDataSetChanged ran after the last filter.
			int position = getLayoutPosition();
			GloviusFileItem fileItem = filteredData.get(position);
			
			// Items without a type are not actionable, folders included.
			if (fileItem.getType() == null) {
				return;
			}
			if (fileItem.isFolder()) {
				// Builds the child path without a doubled slash. At root, "/" plus "Parts" gives
				// "/Parts", and from "/Parts" adding "Sub" gives "/Parts/Sub".
				if (currentPath.equals("/")) {
					currentPath = currentPath + fileItem.getFileName();
				} else {
					currentPath = currentPath + "/" + fileItem.getFileName();
				}
				// currentFolder keeps the leading slash, so "/Parts/Sub" gives "/Sub".
				int i = currentPath.lastIndexOf("/");
				currentFolder = currentPath.substring(i, currentPath.length());
				// Refilters the full data against the new path, so the rows become the children of
				// the tapped folder.
				filteredData = getFilteredList(data);
				if (filteredData.isEmpty()) {
					Toast.makeText(context,
							context.getResources().getString(
									R.string.nofilesfound), Toast.LENGTH_SHORT)
							.show();
				}
				notifyDataSetChanged();
			} else {
				// Local files open from the app data folder under the stored name plus ".glovius".
				// Samples are tracked and opened with the viewer type "sample", and all others
				// with "local".
				if (fileItem.isLocalFile()) {
					// open file
					String viewerType;
					String tag;
					if (fileItem.getType().equals(GloviusFileType.Sample)) {
						tag = "App_Open_SampleFile";
						viewerType = "sample";
					} else {
						tag = "App_Open_GloviusFile";
						viewerType = "local";
					}

					EventTracker.SendCustomAction(tag);
					String filename = fileItem.getFileNameToStore()
							+ ".glovius";

					File file = new File(
							new LocalFolder().getAppDataFolder(), filename);

					String filePath = file.toString();
					LocalFolder.setCurrentUnzipFilePath(filename);

					FileListClientHolder.getClient().openViewer(filePath,
							fileItem.getFileName(),
							fileItem.getFileNameToStore(), fileItem.getFileid(),
							fileItem.getFormatList(), fileItem.isSharedFile(),
							viewerType, fileItem.isUnlocked());
				}
				
				// This check and the Upload check below are separate ifs that also run after the
				// local branch, so an item is handled by each check that matches its current type.
				if (fileItem.getType().equals(GloviusFileType.Cloud)) {
					// cloud file
					fileItem.setType(GloviusFileType.Downloading);
					getGlProgressBar().setVisibility(View.VISIBLE);
					downloadingHolders.put(fileItem.getFileid(),fileItem.getFileid());
					fileItem.setDownloading(true);
					getLayoutPosition();

					DownloadCloudFileTask task = new DownloadCloudFileTask();
					// The task is stored under the file id before it runs, so updateHolders can
					// later point it at a recycled holder.
					tasklist.put(fileItem.getFileid(), task);

					// Running on the thread pool executor lets several downloads proceed at once
					// instead of waiting in AsyncTask's serial default queue.
					task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, fileItem.getFileid(),
							fileItem.getFileNameToStore());

					// Gives the task this holder to report into; updateHolders replaces it if the
					// row is bound again.
					task.updateHolder(this);
				}

				// Upload files are looked up under the stored name without the ".glovius" suffix,
				// and the path goes to the client with the "uploadlocalfile" action.
				if (fileItem.getType().equals(GloviusFileType.Upload)) {
					// upload local file
					String filename = fileItem.getFileNameToStore();

					File file = new File(
							new LocalFolder().getAppDataFolder(), filename);

					String filePath = file.toString();
					FileListClientHolder.getClient().updateUI(
							"uploadlocalfile", filePath);
				}
			}
		}

		public String getPath() {
			return path;
		}

		public void setPath(String path) {
			this.path = path;
		}

		public ListViewHolder getCurrentHolder() {
			return currentHolder;
		}

		public void setCurrentHolder(ListViewHolder currentHolder) {
			this.currentHolder = currentHolder;
		}

		public ImageView getAnalyzeInfo() {
			return analyzeInfo;
		}

		public void setAnalyzeInfo(ImageView analyzeInfo) {
			this.analyzeInfo = analyzeInfo;
		}

		public TextView getUploadMessage() {
			return uploadMessage;
		}

		public void setUploadMessage(TextView uploadMessage) {
			this.uploadMessage = uploadMessage;
		}
	}

	@Override
	public GloviusFilelistAdapter.ListViewHolder onCreateViewHolder(
			ViewGroup parent, int viewType) {
		// Inflates without attaching to the parent, because RecyclerView attaches rows itself.
		View view = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.glovius_file_list_entry, parent, false);
		ListViewHolder holder = new ListViewHolder(view, context);
		return holder;
	}

	@Override
	public void onBindViewHolder(ListViewHolder holder, final int position) {

		// Resets the text colour and clickability first, because holders are recycled and an
		// Unsupported row may have greyed them out.
		GloviusFileItem item = filteredData.get(position);
		holder.getGlFileName().setTextColor(Color.BLACK);
		holder.getGlFileSize().setTextColor(Color.BLACK);
		holder.itemView.setClickable(true);

		 if (item.isFolder()) {
			holder.getGlProgressBar().setVisibility(View.GONE);
			holder.getGlFileName().setText(item.getFileName());
			holder.getGlSyncImage().setVisibility(View.GONE);
			holder.getGlFileSize().setVisibility(View.GONE);
			holder.getGlthumbnailImage().setImageResource(
					R.drawable.ic_folder_icon);
			holder.getAnalyzeInfo().setVisibility(View.GONE);
			holder.getUploadMessage().setVisibility(View.GONE);
		} else {
			holder.getUploadMessage().setVisibility(View.GONE);
			// Local items take their type from the file id: an id containing "sample" becomes
			// Sample, and any other becomes Local.
			if (item.isLocalFile()) {
				if (item.getFileid().contains("sample")) {
					item.setType(GloviusFileType.Sample);
				} else {
					item.setType(GloviusFileType.Local);
				}
				setCommonHolderSettings(holder, item,position);
			} else {
				// Remote items with a null type skip the state handling and get only the common
				// settings.
				if (item.getType() != null) {
					if (item.getType().equals(GloviusFileType.Upload)) {
						holder.getUploadMessage().setVisibility(View.VISIBLE);
					} else if (item.getType().equals(GloviusFileType.Unsupported)) {
						holder.getGlFileName().setTextColor(Color.LTGRAY);
						holder.getGlFileSize().setTextColor(Color.LTGRAY);
						holder.itemView.setClickable(false);
					} else if (item.getType().equals(GloviusFileType.Downloading)) {
						// move this to a common function that can be called during on create view
						updateHolders(holder, item);
						holder.getGlProgressBar().setVisibility(View.VISIBLE);
						holder.getSpinnerProgressBar().setVisibility(View.GONE);
					}else if (item.getType().equals(GloviusFileType.Submitted)) {
						holder.getSpinnerProgressBar().setVisibility(View.VISIBLE);
					}else {
						holder.getSpinnerProgressBar().setVisibility(View.GONE);
						holder.getGlProgressBar().setVisibility(View.GONE);
						item.setType(GloviusFileType.Cloud);
					}
				}
				setCommonHolderSettings(holder, item,position);
			}
		}
	}

	/**
	 * Fills in the parts shared by local and remote file rows. The info listener captures
	 * position, so the dialog receives the binding index within filteredData.
	 */
	private void setCommonHolderSettings(ListViewHolder holder, final GloviusFileItem item,final int position) {
		holder.getGlSyncImage().setVisibility(View.VISIBLE);
		holder.getGlFileSize().setVisibility(View.VISIBLE);
		holder.getGlFileName().setText(item.getFileName());
		holder.getGlFileSize().setText(item.getSize());
		holder.getGlSyncImage().setImageResource(R.drawable.ic_dialog_cloud);
		if (item.getAnalyzeData() == null) {
			holder.getAnalyzeInfo().setVisibility(View.GONE);
		} else {
			holder.getAnalyzeInfo().setVisibility(View.VISIBLE);
			// A new listener is set on each bind so that it carries the current position.
			holder.getAnalyzeInfo().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					FileListClientHolder.getClient().showAlertDialog(position);
				}
			});
		}

		holder.setPath(item.getPath());
		holder.getGlSyncImage().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				holder.getGlProgressBar().setVisibility(View.VISIBLE);

			}
		});
		//load the thumnail image if cached
		String thumnailImgPath = new LocalFolder().getThumbnailImgFolder()
				+ "/" + item.getFileNameToStore() + ".png";
		File thumnailImgFile = new File(thumnailImgPath);
		if (thumnailImgFile.exists()) {
			holder.getGlthumbnailImage().setImageBitmap(
					ImageUtils.decodeSampledBitmapFromResource(thumnailImgPath,
							100, 100));
		} else if (item.getType() != null) {
			if (item.getType().equals(GloviusFileType.Unsupported)) {
				holder.getGlthumbnailImage().setImageResource(
						R.drawable.ic_unsupportedicon);
			} else {
				holder.getGlthumbnailImage().setImageResource(
						R.drawable.ic_notification_icon);
			}
		}
		// The sync icon stays visible only for remote types other than Unsupported. A null type,
		// Local, Sample and Unsupported make it INVISIBLE, which keeps its space in the layout.
		if (item.getType() == null) {
			holder.getGlSyncImage().setVisibility(View.INVISIBLE);
		} else {
			if (item.getType().equals(GloviusFileType.Local)
					|| item.getType().equals(GloviusFileType.Sample)
					|| item.getType().equals(GloviusFileType.Unsupported)) {
				holder.getGlSyncImage().setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Points a running download task at the holder that now shows its item, so progress lands on
	 * the visible row after recycling. If no task exists for the id, nothing changes.
	 */
	private void updateHolders(ListViewHolder holder, GloviusFileItem item) {
		if(tasklist != null) {
			DownloadCloudFileTask task = tasklist.get(item.getFileid());
			if (task != null) {
				task.updateHolder(holder);
			}
		}
	}

	@Override
	public int getItemCount() {
		if (null != filteredData) {
			return filteredData.size();
		} else {
			return 0;
		}
	}

	/**
	 * Non-empty input is merged with the files in the app data folder, while empty input leaves
	 * only the local files. Either way the result is refiltered by currentPath, and a toast
	 * reports an empty folder.
	 */
	public void updateList(ArrayList<GloviusFileItem> newData) {

		if (!newData.isEmpty()) {
			data = newData;
			localFileData = loadLocalFiles();
			data = (ArrayList<GloviusFileItem>) CollectionUtils.mergeLists(localFileData, data);
		} else {
			data = loadLocalFiles();
		}
		filteredData = getFilteredList(data);
		if (filteredData.isEmpty()) {
			Toast.makeText(context,
					context.getResources().getString(R.string.nofilesfound),
					Toast.LENGTH_SHORT).show();
		}
		notifyDataSetChanged();
	}



	/**
	 * Local geometry files - stored inside glovius indicating
	 * that the actual binary data (vrml, rcfz etc) has been downloaded
	 */
	private ArrayList<GloviusFileItem> loadLocalFiles() {
		ArrayList<GloviusFileItem> allglovius = new ArrayList<>();
		File appDirectory = new File(new LocalFolder().getAppDataFolder());
		
		// listFiles returns null when the folder is missing or cannot be listed, and that case
		// yields an empty list.
		File[] files = appDirectory.listFiles();
		if (files == null){
			return allglovius;
		}
		
		for (int i = 0; i < files.length; i++) {
			// Each file is converted on its own, so a file that throws is skipped and the scan
			// continues.
			try {
			GloviusFileItem item = null;
			File file = files[i];
			if (!file.isDirectory()) {
				item = PathUtils.getGloviusFileItem(file);
			}
			if (item != null) {
				allglovius.add(item);
			}}catch(Exception ex){

			}
		}

		allglovius = CollectionUtils.removeDuplicatesNameFile(allglovius);
		return allglovius;
	}
	
	public void handleBackPressed() {
		// Strips the last segment from the path. For example, "/Parts/Sub" gives "/Parts", and
		// "/Parts" gives "", which becomes "/". At root, "/" also gives "" and stays at root.
		currentPath = currentPath.substring(0, currentPath.lastIndexOf("/"));
		
		if (currentPath.isEmpty()) {
			currentPath = "/";
		} else {
			// currentFolder is updated only when the new path is not root; on reaching root it
			// keeps its previous value.
			int i = currentPath.lastIndexOf("/");
			currentFolder = currentPath.substring(i, currentPath.length());
		}
		// Does the same filtering as getFilteredList, written inline against data.
		ArrayList<GloviusFileItem> tempData = new ArrayList<>();
		for (int i = 0; i < data.size(); i++) {
			if (data.get(i).getPath().equals(currentPath)) {
				tempData.add(data.get(i));
			}
		}
		filteredData = tempData;

		notifyDataSetChanged();
	}

	public ArrayList<GloviusFileItem> getData() {
		return data;
	}

	public void setData(ArrayList<GloviusFileItem> data) {
		this.data = data;
	}

	public ArrayList<GloviusFileItem> getFilteredData() {
		return filteredData;
	}

	public void setFilteredData(ArrayList<GloviusFileItem> data) {
		this.filteredData = data;
	}

	/**
	 * Both filteredData and data lose the entry, so a later refilter does not bring it back.
	 */
	public void remove(int position) {

		// Removes from filteredData by position and from data by object.
		GloviusFileItem item = filteredData.get(position);
		filteredData.remove(position);
		data.remove(item);
		String filename = item.getFileNameToStore();

		// Only non-folder local items have a ".glovius" file to delete. The thumbnail deletion and
		// the delete task run for every item.
		if (!item.isFolder() && item.isLocalFile()) {
			// delete the file
			String filePath = new LocalFolder().getAppDataFolder() + "/"
					+ filename + ".glovius";
			File file = new File(filePath);
			file.delete();
		}
		// delete the image
		String imgPath = new LocalFolder().getThumbnailImgFolder() + "/"
				+ filename + ".png";
		File imgFile = new File(imgPath);
		imgFile.delete();
		DeleteFileTask deltask = new DeleteFileTask();
		deltask.execute(item.getFileid());
		notifyDataSetChanged();

	}

	/**
	 * Gives each position its own view type, so a recycled holder is reused only at the same
	 * position. onCreateViewHolder ignores the type and inflates the same layout for every row.
	 */
	public int getItemViewType(int position) {
		return position;
	}

	/**
	 * A null list yields an empty list. Otherwise it keeps the items whose path equals currentPath
	 * exactly, so "/Parts" matches only items directly in that folder, not those in "/Parts/Sub".
	 */
	private ArrayList<GloviusFileItem> getFilteredList(
			ArrayList<GloviusFileItem> allData) {
		ArrayList<GloviusFileItem> tempData = new ArrayList<>();
		if (allData != null) {
			for (int i = 0; i < allData.size(); i++) {
				if (allData.get(i).getPath().equals(currentPath)) {
					tempData.add(allData.get(i));
				}
			}
		}
		return tempData;
	}

}
