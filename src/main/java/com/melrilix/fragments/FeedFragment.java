/*
 * Lists the open file's comments in a RecyclerView through FeedAdapter. The comments are either
 * fetched by FileCommentsTask for ViewerActivity's fileId and filePath or reused from
 * FeedActivity's cached feed data. Swiping a row left or right removes it through the adapter, and
 * dragging is disabled. The two add buttons ask the FeedClientHolder client to switch to the
 * text-comment or markup fragment.
 */
package com.melrilix.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melrilix.cloud.FileCommentsTask;
import com.melrilix.glovius.FeedActivity;
import com.melrilix.glovius.R;
import com.melrilix.glovius.ViewerActivity;
import com.melrilix.glovius.lib.CommentData;
import com.melrilix.glovius.lib.FeedAdapter;
import com.melrilix.markup.MarkupActivity;
import com.melrilix.utils.FeedClientHolder;

import java.util.ArrayList;

/**
 * The comments of the open file, newest as the server sends them. A tap shows the comment's view in
 * the viewer, a swipe deletes it; the buttons open the text comment and markup screens.
 */
public class FeedFragment extends Fragment {

    FeedAdapter feedAdapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_feed, container, false);
        RecyclerView recyclerView = v.findViewById(R.id.feed_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter starts empty. Rows arrive through updateList once the cache or the task
        // supplies them.
        feedAdapter = new FeedAdapter(new ArrayList<CommentData>());
        recyclerView.setAdapter(feedAdapter);
        new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
                // With no drag directions set, reordering never starts, and returning false
                // refuses any move.
                return false;
            }

            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
                // The swiped row's current adapter position picks the comment to remove.
                feedAdapter.remove(viewHolder.getAdapterPosition());
            }
        }).attachToRecyclerView(recyclerView);

        v.findViewById(R.id.feed_add_comment).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The fragment switch is done by the holder's client, not by this fragment.
                FeedClientHolder.getClient().switchFragments("TextComment_Fragment");
            }
        });
        v.findViewById(R.id.feed_add_markup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FeedClientHolder.getClient().switchFragments("Markup_Fragment");
            }
        });
        // The editor returns to a new feed screen on back, so this one closes.
        v.findViewById(R.id.feed_markup_editor).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(getActivity(), MarkupActivity.class));
                getActivity().finish();
            }
        });

        // The cached comments are shown again after a plain back; a post, or a first open, fetches them.
        if (FeedActivity.isRefreshList() || FeedActivity.getGlobalFeedData() == null) {
            refreshList();
        } else {
            updateList(FeedActivity.getGlobalFeedData());
        }
        return v;
    }

    public void updateList(ArrayList<CommentData> feedData) {
        // The full redraw is needed because the adapter's whole list is replaced.
        feedAdapter.updateList(feedData);
        feedAdapter.notifyDataSetChanged();
    }

    public void refreshList() {
        // fileId and filePath are static on ViewerActivity, so they must be set before the feed
        // opens.
        new FileCommentsTask().execute(ViewerActivity.fileId, ViewerActivity.filePath);
    }
}
