/*
 * Backs a RecyclerView that browses a Dropbox account folder by folder and drives each file's
 * fetch, download and open steps. Every row fetched so far stays in data. filteredData holds the
 * rows whose path equals the static currentPath, and it is what the list shows. Tapping a folder
 * moves currentPath and currentFolder, then either reuses cached rows or starts a listing task.
 * Tapping a file moves its DropboxFileType from Cloud or CloudCompleted to Submitted, starting a
 * file id request or a download, or opens the file when it is Local. The static task and holder
 * maps are shared by every adapter instance, so an in-flight download can be reattached to
 * whichever holder later binds the same link.
 */
package com.melrilix.dropbox;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.geometric.glovius.R;
import com.melrilix.utils.EventTracker;
import com.melrilix.utils.FileListClientHolder;
import com.melrilix.utils.ImageUtils;
import com.melrilix.utils.InternetTasksUtils;
import com.melrilix.utils.ListUtils;
import com.melrilix.utils.LocalFolder;
import com.melrilix.utils.PathUtils;
import com.melrilix.utils.UnitConversion;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DropboxFileListAdapter extends RecyclerView.Adapter<DropboxFileListAdapter.DropboxFileListViewHolder> {

    public ArrayList<DropboxFileItemRow> data = new ArrayList<>();
    /**
     * Built from the still-empty data during construction, so it starts as an empty list.
     */
    public ArrayList<DropboxFileItemRow> filteredData = getFilteredList(data);
    /**
     * Static navigation state shared by all instances. currentPath is the Dropbox path of the
     * shown folder and currentFolder is its last segment with the leading slash, for example
     * /docs/parts and /parts; both are / at the root.
     */
    public static String currentFolder = "/";
    public static String currentPath = "/";
    /**
     * Running download tasks keyed by file link, so a row that is rebound later can hand its new
     * holder to the same task.
     */
    public static HashMap<String, DropboxDownloadFileTask> fileDownloadTaskList = new HashMap<>();
    /**
     * Maps a file link to its file id for files in progress. A null value means the file id
     * request started by a tap has not produced an id yet, and the bind step shows that as a
     * spinner.
     */
    public static HashMap<String, String> downloadingHolders = new HashMap<>();
    /**
     * Scratch counter for checkForValidFileList; it is back to zero after each call.
     */
    int countOfSupportedFiles = 0;
    RecyclerView recyclerView;
    DropboxFileListAdapter dropboxFileListAdapterTemp;
    Context context;

    public DropboxFileListAdapter(Context context) {
        this.context = context;
        dropboxFileListAdapterTemp = this;
    }

    @Override
    public DropboxFileListViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.dropbox_file_list_entry, viewGroup, false);
        return new DropboxFileListViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final DropboxFileListViewHolder holder, final int position) {
        // position indexes filteredData, the current folder's rows, not data.
        DropboxFileItemRow dropboxFileItemRow = filteredData.get(position);
        // Folders get the folder icon and a name with no size, progress or buttons; unsupported
        // files are greyed out, show only their size and cannot be tapped.
        if (dropboxFileItemRow.isDir()) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams
                    (RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            holder.getFileName().setLayoutParams(layoutParams);
            holder.getFileName().setText(dropboxFileItemRow.getFilename());
            holder.getFileName().setTextColor(FileListClientHolder.getClient().getActivity().getResources().getColor(R.color.dropboxfilenamecolor));
            holder.previewImage.setImageResource(R.drawable.ic_folder_icon);
            holder.previewImage.setVisibility(View.VISIBLE);
            holder.getAnalyzeInfo().setVisibility(View.GONE);
            holder.fileSize.setVisibility(View.INVISIBLE);
            holder.modified.setVisibility(View.INVISIBLE);
            holder.getHorizontalProgressBar().setVisibility(View.GONE);
            holder.getSpinnerProgressBar().setVisibility(View.GONE);
            holder.getDownloadButton().setVisibility(View.GONE);
            holder.itemView.setClickable(true);
        } else if (!dropboxFileItemRow.isSupported()) {
            String filename = dropboxFileItemRow.getFilename();
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams
                    (RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            holder.fileName.setText(filename);
            holder.fileName.setLayoutParams(layoutParams);
            holder.fileName.setTextColor(Color.LTGRAY);
            String size = UnitConversion.convertToKB(dropboxFileItemRow.getFilesize());
            holder.fileSize.setText(size + ",");
            holder.fileSize.setTextColor(Color.LTGRAY);
            holder.fileSize.setVisibility(View.VISIBLE);
            holder.modified.setVisibility(View.INVISIBLE);
            holder.previewImage.setImageResource(R.drawable.ic_unsupportedicon);
            holder.getHorizontalProgressBar().setVisibility(View.GONE);
            holder.getSpinnerProgressBar().setVisibility(View.GONE);
            holder.getDownloadButton().setVisibility(View.GONE);
            holder.getAnalyzeInfo().setVisibility(View.GONE);
            holder.itemView.setClickable(false);
        } else {
            // A downloaded copy on disk overrides any stored state and forces Local. Otherwise
            // every state except Submitted and CloudCompleted is reset to Cloud with the download
            // button shown. For those two states, downloadingHolders decides: an id reattaches the
            // holder to its task, a null value means the id is still being fetched, and no entry
            // brings the download button back.
            if (dropboxFileItemRow.isLocalFile()) {
                dropboxFileItemRow.setType(DropboxFileItemRow.DropboxFileType.Local);
                holder.getDownloadButton().setVisibility(View.INVISIBLE);
                holder.getSpinnerProgressBar().setVisibility(View.GONE);
                holder.getHorizontalProgressBar().setVisibility(View.GONE);
            } else if (!(dropboxFileItemRow.getType().equals(DropboxFileItemRow.DropboxFileType.Submitted)
                    || dropboxFileItemRow.getType().equals(DropboxFileItemRow.DropboxFileType.CloudCompleted))) {
                dropboxFileItemRow.setType(DropboxFileItemRow.DropboxFileType.Cloud);
                holder.getSpinnerProgressBar().setVisibility(View.GONE);
                holder.getHorizontalProgressBar().setVisibility(View.GONE);
                holder.getDownloadButton().setVisibility(View.VISIBLE);
            } else {
                if (downloadingHolders != null && downloadingHolders.containsKey(dropboxFileItemRow.getFilelink())) {
                    String fileid = downloadingHolders.get(dropboxFileItemRow.getFilelink());
                    if (fileid != null) {
                        dropboxFileItemRow.setFileid(fileid);
                        updateHolders(holder, dropboxFileItemRow);
                    } else {
                        holder.getDownloadButton().setVisibility(View.GONE);
                        holder.getSpinnerProgressBar().setVisibility(View.VISIBLE);
                        holder.getHorizontalProgressBar().setVisibility(View.GONE);
                    }
                } else {
                    holder.getDownloadButton().setVisibility(View.VISIBLE);
                    holder.getSpinnerProgressBar().setVisibility(View.GONE);
                    holder.getHorizontalProgressBar().setVisibility(View.GONE);
                }
            }
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams
                    (RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            holder.getFileName().setLayoutParams(layoutParams);
            String filename = dropboxFileItemRow.getFilename();
            holder.fileName.setText(filename);
            holder.fileName.setTextColor(FileListClientHolder.getClient().getActivity().getResources().getColor(R.color.dropboxfilenamecolor));

            String size = UnitConversion.convertToKB(dropboxFileItemRow.getFilesize());
            holder.fileSize.setText(size);
            holder.fileSize.setTextColor(FileListClientHolder.getClient().getActivity().getResources().getColor(R.color.grey));
            holder.modified.setText(FileListClientHolder.getClient().getActivity().getResources().getString(R.string.taptoview));
            holder.modified.setTextColor(FileListClientHolder.getClient().getActivity().getResources().getColor(R.color.grey));
            holder.fileSize.setVisibility(View.VISIBLE);
            holder.modified.setVisibility(View.VISIBLE);
            // The info icon appears only when analysis data is attached; its listener passes the
            // position captured at bind time to the client.
            if (dropboxFileItemRow.getAnalyzeData() == null) {
                holder.getAnalyzeInfo().setVisibility(View.INVISIBLE);
            } else {
                holder.getAnalyzeInfo().setVisibility(View.VISIBLE);
                holder.getAnalyzeInfo().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FileListClientHolder.getClient().showAlertDialog(position);
                    }
                });
            }
            // The thumbnail name follows the local copy's scheme with .png. For example, file id
            // abc and link /docs/part.prt give abc,docs,part.prt.png in the thumbnail folder. The
            // bitmap is requested at 120 by 120; a placeholder icon is used when no file exists.
            String path = LocalFolder.getDropboxThumbnailImgFolder() + "/" + dropboxFileItemRow.getFileid() + dropboxFileItemRow.getFilelink().replace("/", ",") + ".png";
            File file = new File(path);
            if (file.exists()) {
                holder.previewImage.setImageBitmap(ImageUtils.decodeSampledBitmapFromResource(path, 120, 120));
            } else {
                holder.previewImage.setImageResource(R.drawable.ic_notification_icon);
            }
            holder.previewImage.setVisibility(View.VISIBLE);
            holder.itemView.setClickable(true);
        }
    }


    @Override
    public int getItemCount() {
        // Guards against a null filteredData, which setFilteredData allows.
        if (filteredData != null) {
            return filteredData.size();
        } else {
            return 0;
        }
    }

    /**
     * Online, received rows are appended to data as they are, and the shown list is refiltered to
     * currentPath, which also toggles the empty-list message. Offline, data is replaced with rows
     * rebuilt from files in the local Dropbox folder, and all of them are shown without filtering.
     * A null argument only triggers a redraw.
     */
    public void updateList(List<DropboxFileItemRow> dbxreceivedData) {
        if (dbxreceivedData != null) {
            if (InternetTasksUtils.isNetworkAvailable()) {
                for (int i = 0; i < dbxreceivedData.size(); i++) {
                    data.add(dbxreceivedData.get(i));
                }
            } else {
                data = loadLocalFiles();
            }
            if (InternetTasksUtils.isNetworkAvailable()) {
                filteredData = getFilteredList(data);
                checkForValidFileList(filteredData);
            } else {
                filteredData = data;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Counts the supported rows in the given list and tells the client to show the empty-list
     * message when there are none, or to hide it otherwise; offline it does nothing.
     */
    private void checkForValidFileList(List<DropboxFileItemRow> filteredData) {
        if (InternetTasksUtils.isNetworkAvailable()) {
            for (int i = 0; i < filteredData.size(); i++) {
                if (filteredData.get(i).isSupported()) {
                    countOfSupportedFiles = countOfSupportedFiles + 1;
                }
            }
            if (countOfSupportedFiles == 0) {
                FileListClientHolder.getClient().updateUI("showemptylistmessagedropbox", null);
            } else {
                FileListClientHolder.getClient().updateUI("hideemptylistmessagedropbox", null);
                countOfSupportedFiles = 0;
            }
        }
    }

    /**
     * Returns an empty list when the folder is missing or cannot be listed; files that PathUtils
     * does not turn into a row are skipped.
     */
    private ArrayList<DropboxFileItemRow> loadLocalFiles() {
        ArrayList<DropboxFileItemRow> localFileList = new ArrayList<DropboxFileItemRow>();
        File dirFile = new File(LocalFolder.getDropboxFolder());
        File[] fileList = dirFile.listFiles();
        if (fileList == null) {
            return localFileList;
        }
        for (int j = 0; j < fileList.length; j++) {
            DropboxFileItemRow fileItemRow = PathUtils.getDropboxFileItemRow(fileList[j]);
            if (fileItemRow != null) {
                localFileList.add(fileItemRow);
            }
        }
        return localFileList;
    }

    /**
     * Drops every cached row in the current folder; the index steps back after each removal
     * because the following rows shift down.
     */
    public void removeList() {
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).getPath().equals(currentPath)) {
                data.remove(i);
                i--;
            }
        }
    }

    /**
     * Cuts currentPath at the last occurrence of currentFolder, then takes the new last segment.
     * For example, /docs/parts with /parts becomes /docs with /docs; a second call gives an empty
     * string, which resets both to /.
     */
    public void handleBackPressed() {
        currentPath = currentPath.substring(0, currentPath.lastIndexOf(currentFolder));
        if (currentPath.isEmpty()) {
            currentPath = "/";
            currentFolder = "/";
        } else {
            int lastSlash = currentPath.lastIndexOf("/");
            currentFolder = currentPath.substring(lastSlash, currentPath.length());
        }
        ArrayList<DropboxFileItemRow> filteredlist = new ArrayList<>();
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).getPath().equals(currentPath)) {
                filteredlist.add(data.get(i));
            }
        }
        // With no cached rows for the parent, the client is asked to fetch the listing, and the
        // visible list stays as it is until then.
        if (filteredlist.isEmpty()) {
            FileListClientHolder.getClient().updateUI(context.getString(R.string.getdbxfilelist), null);
        } else {
            filteredData = filteredlist;
            checkForValidFileList(filteredData);
            notifyDataSetChanged();
        }
    }

    /**
     * Holds the views of one row and handles taps on the whole row.
     */
    public class DropboxFileListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView previewImage;
        private TextView fileSize;
        private TextView fileName;
        private TextView modified;
        private ProgressBar horizontalProgressBar;
        private ProgressBar spinnerProgressBar;
        private ImageView downloadButton;
        private ImageView analyzeInfo;

        public DropboxFileListViewHolder(View inflate) {
            super(inflate);
            previewImage = (ImageView) inflate.findViewById(R.id.previewImg);
            fileSize = (TextView) inflate.findViewById(R.id.newfilesize);
            fileName = (TextView) inflate.findViewById(R.id.newfilename);
            modified = (TextView) inflate.findViewById(R.id.newfiledetails);
            horizontalProgressBar = (ProgressBar) inflate.findViewById(R.id.horizontalprogressbar);
            spinnerProgressBar = (ProgressBar) inflate.findViewById(R.id.spinnerprogressbar);
            downloadButton = (ImageView) inflate.findViewById(R.id.dropboxdownloadbutton);
            analyzeInfo = (ImageView) inflate.findViewById(R.id.analyse_info);
            inflate.setOnClickListener(this);
        }

        public void onClick(View view) {
            // Rapid repeat taps are ignored.
            if (ListUtils.isFastClick()) {
                return;
            }
            int viewPosition = getLayoutPosition();
            final DropboxFileItemRow dropboxFileItemRow = filteredData.get(viewPosition);
            // Opening a folder sets currentPath to its link and currentFolder to the last segment,
            // then shows the cached rows, or starts a listing task when none are cached.
            if (dropboxFileItemRow.isDir() && currentPath != null) {
                currentPath = dropboxFileItemRow.getFilelink();
                int lastSlash = currentPath.lastIndexOf("/");
                currentFolder = currentPath.substring(lastSlash, currentPath.length());
                filteredData = getFilteredList(data);
                if (filteredData.size() != 0) {
                    checkForValidFileList(filteredData);
                    notifyDataSetChanged();
                } else {
                    DownloadDropboxFileListTask downloadDropboxFileListTask = new DownloadDropboxFileListTask();
                    downloadDropboxFileListTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, dropboxFileItemRow.getFilelink());
                }
            }
            // The type checks below run in sequence on the updated value, so a Cloud row that
            // becomes Submitted is not also handled as CloudCompleted in the same tap.
            if (dropboxFileItemRow.isSupported() && !dropboxFileItemRow.isDir()) {
                // Cloud: marks the row Submitted, shows the spinner and records the link with a
                // null id before starting GetFileId with the link, size and email.
                if (dropboxFileItemRow.getType().equals(DropboxFileItemRow.DropboxFileType.Cloud)) {
                    dropboxFileItemRow.setType(DropboxFileItemRow.DropboxFileType.Submitted);
                    getSpinnerProgressBar().setVisibility(View.VISIBLE);
                    downloadingHolders.put(dropboxFileItemRow.getFilelink(), null);
                    getDownloadButton().setVisibility(View.GONE);
                    GetFileId getFileId = new GetFileId(dropboxFileItemRow.getFilelink());
                    String values[] = new String[3];
                    values[0] = dropboxFileItemRow.getFilelink();
                    values[1] = dropboxFileItemRow.getFilesize();
                    values[2] = dropboxFileItemRow.getEmail();
                    getFileId.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, values);
                }
                // CloudCompleted: records the link with its id, registers the download task under
                // the link, starts it and links it to this row's holder.
                if (dropboxFileItemRow.getType().equals(DropboxFileItemRow.DropboxFileType.CloudCompleted)) {
                    dropboxFileItemRow.setType(DropboxFileItemRow.DropboxFileType.Submitted);
                    getHorizontalProgressBar().setVisibility(View.VISIBLE);
                    downloadingHolders.put(dropboxFileItemRow.getFilelink(), dropboxFileItemRow.getFileid());
                    DropboxDownloadFileTask dropboxFileDownloadTask = new DropboxDownloadFileTask(dropboxFileItemRow.getFilename(), dropboxFileItemRow.getFilelink(), dropboxFileItemRow.getFileid());
                    fileDownloadTaskList.put(dropboxFileItemRow.getFilelink(), dropboxFileDownloadTask);
                    dropboxFileDownloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    dropboxFileDownloadTask.updateHolder(this);
                }
                if (dropboxFileItemRow.getType().equals(DropboxFileItemRow.DropboxFileType.Unconvertable)) {
                    // Unconvertable files are not handled.
                }
                // Local: sets the current unzip file name, then opens the copy at the same path
                // that isLocalFile checks, passing the file's metadata and unlock flag to the
                // client's viewer.
                if (dropboxFileItemRow.getType().equals(DropboxFileItemRow.DropboxFileType.Local)) {
                    EventTracker.SendCustomAction("App_Open_DropboxFile");
                    /* Build filename in Local storage for completed cloud files
                    * and open in viewer
                    * */
                    String filename = dropboxFileItemRow.getFilelink().replace("/", ",") + ".glovius";
                    String fileName = dropboxFileItemRow.getFileid() + filename;
                    String filepath = LocalFolder.getDropboxFolder() + "/" + fileName;
                    LocalFolder.setCurrentUnzipFilePath(fileName);
                    FileListClientHolder.getClient().openViewer(filepath, dropboxFileItemRow.getFilename(), dropboxFileItemRow.getFilelink(),
                            dropboxFileItemRow.getFileid(), dropboxFileItemRow.getFormatList(), false, "local",
                            dropboxFileItemRow.isUnlocked());
                }
            }
        }

        public TextView getFileName() {
            return fileName;
        }

        public void setFileName(TextView fileName) {
            this.fileName = fileName;
        }

        public TextView getModified() {
            return modified;
        }

        public void setModified(TextView modified) {
            this.modified = modified;
        }

        public ProgressBar getHorizontalProgressBar() {
            return horizontalProgressBar;
        }

        public ProgressBar getSpinnerProgressBar() {
            return spinnerProgressBar;
        }

        public ImageView getDownloadButton() {
            return downloadButton;
        }

        public ImageView getAnalyzeInfo() {
            return analyzeInfo;
        }

        public void setAnalyzeInfo(ImageView analyzeInfo) {
            this.analyzeInfo = analyzeInfo;
        }
    }

    /**
     * Reattaches a rebound holder to the existing task for its link. Without a task, a
     * CloudCompleted row starts and registers a new download, and any other row shows the spinner.
     */
    private void updateHolders(DropboxFileListViewHolder holder, DropboxFileItemRow fileItemRow) {
        if (fileDownloadTaskList != null && fileDownloadTaskList.containsKey(fileItemRow.getFilelink())) {
            DropboxDownloadFileTask holderTask = fileDownloadTaskList.get(fileItemRow.getFilelink());
            if (holderTask != null) {
                holderTask.updateHolder(holder);
            }
        } else if (fileItemRow.getType().equals(DropboxFileItemRow.DropboxFileType.CloudCompleted)) {
            DropboxDownloadFileTask dropboxFileDownloadTask = new DropboxDownloadFileTask(fileItemRow.getFilename(), fileItemRow.getFilelink(), fileItemRow.getFileid());
            fileDownloadTaskList.put(fileItemRow.getFilelink(), dropboxFileDownloadTask);
            dropboxFileDownloadTask.updateHolder(holder);
            dropboxFileDownloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            holder.getSpinnerProgressBar().setVisibility(View.GONE);
            holder.getHorizontalProgressBar().setVisibility(View.VISIBLE);
            holder.getDownloadButton().setVisibility(View.INVISIBLE);
        } else {
            holder.getSpinnerProgressBar().setVisibility(View.VISIBLE);
            holder.getHorizontalProgressBar().setVisibility(View.GONE);
            holder.getDownloadButton().setVisibility(View.GONE);
        }
    }

    /**
     * Keeps the rows whose path equals currentPath, in list order; a null list yields an empty
     * one.
     */
    private ArrayList<DropboxFileItemRow> getFilteredList(ArrayList<DropboxFileItemRow> mainList) {
        ArrayList<DropboxFileItemRow> filteredDropboxDataList = new ArrayList<>();
        if (mainList != null) {
            for (int i = 0; i < mainList.size(); i++) {
                if (mainList.get(i).getPath().equals(currentPath)) {
                    filteredDropboxDataList.add(mainList.get(i));
                }
            }
        }
        return filteredDropboxDataList;
    }

    /**
     * Starts a download and registers it under the link, so rows bound later can find it in
     * fileDownloadTaskList; then redraws the list.
     */
    public void downloadCloudCompletedFile(String fileid, String fileLink) {
        DropboxDownloadFileTask dropboxFileDownloadTask = new DropboxDownloadFileTask(fileLink, fileid);
        fileDownloadTaskList.put(fileLink, dropboxFileDownloadTask);
        dropboxFileDownloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        notifyDataSetChanged();
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    /**
     * Starts a thumbnail download task and redraws the list.
     */
    public void downloadThumbnailFile(String fileName, String fileId) {
        Dropboxthumbnaildownloadtask dropboxthumbnaildownloadtask = new Dropboxthumbnaildownloadtask(fileName, fileId);
        dropboxthumbnaildownloadtask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        notifyDataSetChanged();
    }

    /**
     * Returning the position gives every row its own view type, so RecyclerView reuses a holder
     * only for the same position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public void updateAdapter() {
        notifyDataSetChanged();
    }

    /**
     * Saves both lists and the static navigation and download state so they can be restored
     * together. The download tasks are not Serializable; they go as Parcelables.
     */
    public void onSaveInstanceState(Bundle outState) {
        // Keys come from string resources, so restoring code must read the bundle with the same
        // resources.
        outState.putParcelableArrayList(context.getString(R.string.mainlist), data);
        outState.putParcelableArrayList(context.getString(R.string.filteredlist), filteredData);
        outState.putString(context.getString(R.string.currentfolder), currentFolder);
        outState.putString(context.getString(R.string.currentpath), currentPath);
        outState.putParcelableArrayList(context.getString(R.string.tasklist), new ArrayList<>(fileDownloadTaskList.values()));
        outState.putSerializable(context.getString(R.string.downloadedholders), downloadingHolders);
    }

    public ArrayList<DropboxFileItemRow> getData() {
        return data;
    }

    /**
     * Replaces the backing list without refiltering or redrawing.
     */
    public void setData(ArrayList<DropboxFileItemRow> data) {
        this.data = data;
    }

    public ArrayList<DropboxFileItemRow> getFilteredData() {
        return filteredData;
    }

    public void setFilteredData(ArrayList<DropboxFileItemRow> filteredData) {
        this.filteredData = filteredData;
    }
}
