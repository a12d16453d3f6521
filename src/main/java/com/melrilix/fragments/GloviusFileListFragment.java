/*
 * Shows the user's files through GloviusFilelistAdapter and keeps the last cloud list in
 * cloudList, so that a refresh of local files alone can rebuild the rows. On creation the rows are
 * built at once from cloudList. A GetCloudFilesTask is started only when the user is logged in and
 * a network is available. Each new cloud list also goes to ThumbnailHandler, which stores
 * thumbnails in the background. The two static helpers, a confirm-before-delete long press and the
 * analyze dialog, are shared with the other list fragments.
 */
package com.melrilix.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.geometric.glovius.R;
import com.melrilix.cloud.GetCloudFilesTask;
import com.melrilix.glovius.FileListActivity;
import com.melrilix.glovius.lib.AnalyzeData;
import com.melrilix.glovius.lib.AnalyzeDataAdapter;
import com.melrilix.glovius.lib.AnalyzeTitle;
import com.melrilix.glovius.lib.GloviusFileItem;
import com.melrilix.glovius.lib.GloviusFilelistAdapter;
import com.melrilix.glovius.lib.ThumbnailHandler;
import com.melrilix.utils.FileListClientHolder;
import com.melrilix.utils.InternetTasksUtils;
import com.melrilix.utils.ParseUtil;

import java.util.ArrayList;

/**
 * "My files": the local and sample models merged with the user's cloud files, browsed by folder.
 * Logged-out users see the samples and a sign-in button.
 */
public class GloviusFileListFragment extends Fragment {

    private GloviusFilelistAdapter adapter;
    /** The last cloud list received, merged again with the local files on every refresh. */
    private ArrayList<GloviusFileItem> cloudList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_glovius_file_list, container, false);
        final RecyclerView recyclerView = view.findViewById(R.id.filelist_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter starts with no items, and updateList below fills it.
        adapter = new GloviusFilelistAdapter(new ArrayList<GloviusFileItem>(), getActivity());
        recyclerView.setAdapter(adapter);
        // The long-press dialog calls delete with the row's position, and the adapter removes that
        // row.
        setDeleteOnLongClick(recyclerView, new DeleteAction() {
            @Override
            public void delete(int position) {
                adapter.remove(position);
            }
        });

        ((FileListActivity) getActivity()).setUploadProgressBar((ProgressBar) view.findViewById(R.id.filelist_upload_progress));
        view.findViewById(R.id.filelist_upload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Upload and sign-in are handled by the holder's client through tag strings, and
                // null passes no data.
                FileListClientHolder.getClient().updateUI("uploadfile", null);
            }
        });
        View signIn = view.findViewById(R.id.filelist_signin);
        // The sign-in button's visibility is set only here, when the view is built, so a later
        // login does not hide it until the view is built again.
        signIn.setVisibility(FileListClientHolder.getClient().getCredentials().isLoggedIn() ? View.GONE : View.VISIBLE);
        signIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FileListClientHolder.getClient().updateUI("loginscreen", null);
            }
        });

        // Local rows appear at once, using whatever cloudList holds: empty on a new fragment, the
        // last cloud list if only the view was recreated.
        updateList();
        // Without a login or a network no cloud fetch starts, so only the local rows appear.
        if (FileListClientHolder.getClient().getCredentials().isLoggedIn() && InternetTasksUtils.isNetworkAvailable()) {
            new GetCloudFilesTask(false).execute();
        }
        return view;
    }

    /** A new cloud list: shown merged with the local files, then its thumbnails are fetched. */
    public void updateList(ArrayList<GloviusFileItem> gloviusFileItems) {
        // Keeping this reference lets later calls to updateList() reuse the same list.
        cloudList = gloviusFileItems;
        adapter.updateList(cloudList);
        // The thumbnail handler is given the same list before its background store starts.
        ThumbnailHandler.setFileList(cloudList);
        ThumbnailHandler.storeThumbnailImagesAsync();
    }

    /** The local files changed (samples copied): rebuilt with the last cloud list. */
    public void updateList() {
        adapter.updateList(cloudList);
    }

    public void updateAdapter() {
        adapter.notifyDataSetChanged();
    }

    public void refreshFilelist() {
        new GetCloudFilesTask(true).execute();
    }

    public void handleBackPressed() {
        adapter.handleBackPressed();
    }

    public void showAlertDialog(int position) {
        // position indexes the filtered rows as they are currently shown.
        showAnalyzeDialog(getActivity(), adapter.getFilteredData().get(position).getAnalyzeData());
    }

    public void downloadFileFromNotification(String fileId, String fileName) {
        // The notification's file id and name are passed to GetCloudFilesTask along with the
        // refresh.
        new GetCloudFilesTask(true, fileId, fileName).execute();
    }

    interface DeleteAction {
        void delete(int position);
    }

    /** A long press on a row asks before the row's file is deleted. */
    static void setDeleteOnLongClick(final RecyclerView recyclerView, final DeleteAction action) {
        // Rows are recycled, so the listener is set each time a row view attaches rather than once
        // per item.
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View row) {
                row.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View row) {
                        // The position is captured when the row is pressed and passed unchanged to
                        // delete once the user confirms.
                        final int position = recyclerView.getChildAdapterPosition(row);
                        new AlertDialog.Builder(recyclerView.getContext())
                                .setMessage(R.string.deletefilemessage)
                                .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        action.delete(position);
                                    }
                                })
                                .setNegativeButton(android.R.string.cancel, null)
                                .show();
                        // Returning true consumes the long press, so no click also fires.
                        return true;
                    }
                });
            }

            @Override
            public void onChildViewDetachedFromWindow(View row) {
            }
        });
    }

    /** The analyze summary of a row: its name and dimensions. */
    static void showAnalyzeDialog(Context context, AnalyzeData.Analyse analyse) {
        // Items mix AnalyzeTitle headers with whatever ParseUtil adds, in display order: the name
        // section first, then the dimensions section.
        ArrayList<Object> items = new ArrayList<>();
        items.add(new AnalyzeTitle("NAME"));
        ParseUtil.parseData(analyse.getNODENAME(), items);
        items.add(new AnalyzeTitle("DIMENSIONS"));
        ParseUtil.parseData(analyse.getDIMENSIONS(), items);
        // The list is built in code and used as the dialog's whole content.
        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(new AnalyzeDataAdapter(items));
        new AlertDialog.Builder(context).setView(list).setPositiveButton(android.R.string.ok, null).show();
    }
}
