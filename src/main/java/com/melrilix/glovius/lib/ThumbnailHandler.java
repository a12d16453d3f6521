package com.melrilix.glovius.lib;

import com.geometric.glovius.R;
import com.melrilix.cloud.ThumbnailDownloadTask;
import com.melrilix.utils.FileListClientHolder;

import java.util.List;

public class ThumbnailHandler {

	public static int index;
	public static int size;
	
	public static List<GloviusFileItem> fileItems;
	
	/**
	 * The size is cached from the list at this moment. A null list throws here.
	 */
	public static void setFileList(List<GloviusFileItem> myFilesList){
		fileItems = myFilesList;
		size = fileItems.size();
	}
	
	/**
	 * Each call handles only the item at index and does not change index. Once index reaches size,
	 * the counters reset and both file lists are refreshed.
	 */
	public static void storeThumbnailImagesAsync() {
		if (index < size) {
			GloviusFileItem item = fileItems.get(index);
			// Items without a file id start no download.
			if (item.getFileid() != null) {
				new ThumbnailDownloadTask().execute(item);
			}
		} else {
			index = 0;
			size = 0;
			FileListClientHolder.getClient().updateUI(FileListClientHolder.getClient().getActivity().getString(R.string.gloviusfilelist), null);
			FileListClientHolder.getClient().updateUI(FileListClientHolder.getClient().getActivity().getString(R.string.sharedfilelist), null);			
		}
	}
}
