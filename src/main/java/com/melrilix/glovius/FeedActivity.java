/*
 * Hosts the comment feed and swaps the feed list, text comment and markup fragments in a single
 * container. It registers itself with FeedClientHolder so fragments can call back through the
 * FeedClient methods to switch screens, push new list data or open the viewer. Two static fields
 * live beyond any one instance. globalFeedData caches the last list handed to a visible feed
 * fragment and is cleared when the user leaves. refreshList is set true when a comment or markup
 * fragment asks for a refresh, and false on a feed refresh or a back press. Every transaction uses
 * commitAllowingStateLoss, so it does not throw if it runs after state has been saved.
 */
package com.melrilix.glovius;

import android.graphics.Color;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.melrilix.fragments.FeedFragment;
import com.melrilix.fragments.MarkupFragment;
import com.melrilix.fragments.TextCommentFragment;
import com.melrilix.glovius.lib.CommentData;
import com.melrilix.utils.FeedClient;
import com.melrilix.utils.FeedClientHolder;
import com.melrilix.utils.ViewerClientHolder;

import java.util.ArrayList;

public class FeedActivity extends AppCompatActivity implements FeedClient {
    private FragmentTransaction fragmentTransaction;
    Toolbar toolbar;
    /**
     * Static, so it outlives the activity; it is cleared on final back and when opening the
     * viewer.
     */
    private static ArrayList<CommentData> globalFeedData;
    private static boolean refreshList;

    public static ArrayList<CommentData> getGlobalFeedData() {
        return globalFeedData;
    }

    public static void setGlobalFeedData(ArrayList<CommentData> globalFeedData) {
        FeedActivity.globalFeedData = globalFeedData;
    }

    public static boolean isRefreshList() {
        return refreshList;
    }

    public static void setRefreshList(boolean refreshList) {
        FeedActivity.refreshList = refreshList;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed);

        toolbar = (Toolbar) findViewById(R.id.feedbar);
        toolbar.setTitle("Feed");
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);

        // The activity is registered before any fragment is added below, so fragments created here
        // already reach this activity through the holder.
        FeedClientHolder.setClient(this);

        // On recreation the fragment manager restores the fragments itself and the looked-up
        // fragment is not kept. A feed fragment is added only on first creation, which avoids
        // stacking duplicates.
        if (savedInstanceState != null) {
            getSupportFragmentManager().getFragment(savedInstanceState, "Fragment");

        } else {
            fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.feed_mainlayout, new FeedFragment(), "Feed_Fragment");
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    @Override
    public void setCommentListData(ArrayList<CommentData> feedData) {
        // Data is ignored unless the feed fragment is present and visible; in that case the cache
        // is left unchanged.
        Fragment feedFragment = getSupportFragmentManager().findFragmentByTag("Feed_Fragment");
        if (feedFragment != null && feedFragment.isVisible()) {
            setGlobalFeedData(feedData);
            ((FeedFragment) feedFragment).updateList(feedData);
        }
    }

    @Override
    public void openViewerActivity(ArrayList<Object> viewFileData) {
        // Hands the selected item to the viewer through its holder, which must already hold a
        // client, then clears the cache and closes the feed.
        ViewerClientHolder.getClient().setCommentView(viewFileData);
        setGlobalFeedData(null);
        finish();
    }

    @Override
    public void switchFragments(String fragmentName) {
        // Each case builds a new fragment and replaces the container's content; an unknown name
        // does nothing.
        switch (fragmentName) {
            case "Feed_Fragment": {
                fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.feed_mainlayout, new FeedFragment(), "Feed_Fragment");
                fragmentTransaction.commitAllowingStateLoss();
                break;
            }
            case "TextComment_Fragment": {
                fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.feed_mainlayout, new TextCommentFragment(), "TextComment_Fragment");
                fragmentTransaction.commitAllowingStateLoss();
                break;
            }
            case "Markup_Fragment": {
                fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.feed_mainlayout, new MarkupFragment(), "Markup_Fragment");
                fragmentTransaction.commitAllowingStateLoss();
                break;
            }

        }
    }

    @Override
    public AppCompatActivity getActivity() {
        return this;
    }

    /**
     * A feed refresh reloads the visible list in place and clears the flag. A refresh from a
     * comment or markup fragment sets the flag and swaps in a new feed fragment.
     */
    @Override
    public void refreshList(String fragmentName) {
        switch (fragmentName) {
            case "Feed_Fragment": {
                setRefreshList(false);
                Fragment feedFragment = getSupportFragmentManager().findFragmentByTag("Feed_Fragment");
                if (feedFragment != null && feedFragment.isVisible()) {
                    ((FeedFragment) feedFragment).refreshList();
                }
                break;
            }
            case "TextComment_Fragment": {
                setRefreshList(true);
                fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.feed_mainlayout, new FeedFragment(), "Feed_Fragment");
                fragmentTransaction.commitAllowingStateLoss();
                break;
            }
            case "Markup_Fragment": {
                setRefreshList(true);
                fragmentTransaction = getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.feed_mainlayout, new FeedFragment(), "Feed_Fragment");
                fragmentTransaction.commitAllowingStateLoss();
                break;
            }

        }

    }

    @Override
    public void onBackPressed() {

        // These lookups use tags from string resources, while the transactions use literal tags,
        // so they match only when the resource text equals those literals.
        TextCommentFragment commentFragment = (TextCommentFragment) getSupportFragmentManager().findFragmentByTag(getString(R.string.textcommentfragment));
        MarkupFragment markupFragment = (MarkupFragment) getSupportFragmentManager().findFragmentByTag(getString(R.string.markupfragment));
        // Back from a comment or markup screen returns to a new feed fragment without requesting a
        // refresh. Otherwise the cache is cleared and the activity closes normally.
        if ((commentFragment != null && commentFragment.isVisible()) || (markupFragment != null && markupFragment.isVisible())) {
            setRefreshList(false);
            fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.feed_mainlayout, new FeedFragment(), "Feed_Fragment");
            fragmentTransaction.commitAllowingStateLoss();
        } else {
            setGlobalFeedData(null);
            super.onBackPressed();

        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // All three saves use the key "Fragment", so when more than one matches, the later put
        // overwrites the earlier; the markup fragment is saved last.
        FeedFragment feedFragment = (FeedFragment) getSupportFragmentManager().findFragmentByTag(getString(R.string.feedfragment));

        if (feedFragment != null && feedFragment.isVisible()) {
            getSupportFragmentManager().putFragment(outState, "Fragment", feedFragment);
        }

        TextCommentFragment commentFragment = (TextCommentFragment) getSupportFragmentManager().findFragmentByTag(getString(R.string.textcommentfragment));

        if (commentFragment != null && commentFragment.isVisible()) {
            getSupportFragmentManager().putFragment(outState, "Fragment", commentFragment);
        }

        MarkupFragment markupFragment = (MarkupFragment) getSupportFragmentManager().findFragmentByTag(getString(R.string.markupfragment));

        if (markupFragment != null && markupFragment.isVisible()) {
            getSupportFragmentManager().putFragment(outState, "Fragment", markupFragment);
        }

    }
}
