/*
 * Lists the files shared with this account through SharedFileListAdapter, with the same long-press
 * delete confirmation as GloviusFileListFragment. A GetSharedCloudFilesTask starts on every view
 * creation, with no login or network check here. Each list it supplies also goes to
 * ThumbnailHandler for background thumbnail storing.
 */
package com.melrilix.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.geometric.glovius.R;
import com.melrilix.cloud.GetSharedCloudFilesTask;
import com.melrilix.glovius.lib.GloviusFileItem;
import com.melrilix.glovius.lib.SharedFileListAdapter;
import com.melrilix.glovius.lib.ThumbnailHandler;

import java.util.ArrayList;

/**
 * "Shared with me": the files other users shared with this account.
 */
public class SharedFileListFragment extends Fragment {

    private SharedFileListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shared_file_list, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.shared_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new SharedFileListAdapter(new ArrayList<GloviusFileItem>(), getActivity());
        recyclerView.setAdapter(adapter);
        // The confirmation dialog comes from the shared static helper, and only the removal goes
        // to this adapter.
        GloviusFileListFragment.setDeleteOnLongClick(recyclerView, new GloviusFileListFragment.DeleteAction() {
            @Override
            public void delete(int position) {
                adapter.remove(position);
            }
        });
        // Each call to onCreateView, including one after back navigation, fetches the shared list
        // again.
        new GetSharedCloudFilesTask(false).execute();
        return view;
    }

    public void updateList(ArrayList<GloviusFileItem> gloviusFileItems) {
        adapter.updateList(gloviusFileItems);
        ThumbnailHandler.setFileList(gloviusFileItems);
        ThumbnailHandler.storeThumbnailImagesAsync();
    }

    public void updateAdapter() {
        adapter.notifyDataSetChanged();
    }

    public void showAlertDialog(int position) {
        // Here position indexes the adapter's getData list, not a filtered list.
        GloviusFileListFragment.showAnalyzeDialog(getActivity(), adapter.getData().get(position).getAnalyzeData());
    }
}
