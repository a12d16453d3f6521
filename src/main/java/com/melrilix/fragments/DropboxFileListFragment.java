/*
 * Shows a Dropbox folder listing in a RecyclerView through DropboxFileListAdapter, which also
 * handles file and thumbnail downloads and back navigation. Creating the view starts a
 * DownloadDropboxFileListTask for the adapter's current path. Other code drives the screen by
 * passing tag strings to update, which refreshes the adapter or shows and hides the empty-list
 * message.
 */
package com.melrilix.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.geometric.glovius.R;
import com.melrilix.dropbox.DownloadDropboxFileListTask;
import com.melrilix.dropbox.DropboxFileItemRow;
import com.melrilix.dropbox.DropboxFileListAdapter;

import java.util.List;

/**
 * The linked Dropbox account's files, browsed by folder; a tap on a supported file has it
 * converted and downloaded.
 */
public class DropboxFileListFragment extends Fragment {

    private DropboxFileListAdapter adapter;
    private View emptyMessage;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dropbox_file_list, container, false);
        emptyMessage = view.findViewById(R.id.dropbox_empty_message);
        RecyclerView recyclerView = view.findViewById(R.id.dropbox_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new DropboxFileListAdapter(getActivity());
        adapter.setRecyclerView(recyclerView);
        recyclerView.setAdapter(adapter);
        // The first listing is requested as soon as the view exists, so adapter and emptyMessage
        // must already be assigned above.
        update("getDropboxFileList");
        return view;
    }

    public void updateList(List<DropboxFileItemRow> fileItemRows) {
        adapter.updateList(fileItemRows);
    }

    /**
     * A tag that matches no case is ignored without any error.
     */
    public void update(String tag) {
        switch (tag) {
            case "getDropboxFileList":
                // The thread pool lets the listing run alongside other AsyncTasks instead of
                // queuing behind them on the default serial executor. The path is read from the
                // adapter's static currentPath.
                new DownloadDropboxFileListTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, DropboxFileListAdapter.currentPath);
                break;
            case "Dropbox_Adapter":
                adapter.updateAdapter();
                break;
            case "showemptylistmessagedropbox":
                emptyMessage.setVisibility(View.VISIBLE);
                break;
            case "hideemptylistmessagedropbox":
                emptyMessage.setVisibility(View.GONE);
                break;
        }
    }

    public void downloadFile(String fileId, String fileLink) {
        adapter.downloadCloudCompletedFile(fileId, fileLink);
    }

    public void downloadThumbnailFile(String fileName, String fileId) {
        adapter.downloadThumbnailFile(fileName, fileId);
    }

    public void showAlertDialog(int position) {
        // position indexes the filtered rows, so it must come from the list as it is currently
        // shown.
        GloviusFileListFragment.showAnalyzeDialog(getActivity(), adapter.getFilteredData().get(position).getAnalyzeData());
    }

    public void handleBackPressed() {
        adapter.handleBackPressed();
    }
}
