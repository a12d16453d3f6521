package com.melrilix.utils;

import androidx.appcompat.app.AppCompatActivity;

import com.melrilix.glovius.lib.CommentData;

import java.util.ArrayList;

/**
 * Implemented by the feed screen so its fragments and tasks can reach it.
 */
public interface FeedClient {

	AppCompatActivity getActivity();

	void setCommentListData(ArrayList<CommentData> feedData);

	void openViewerActivity(ArrayList<Object> viewFileData);

	void switchFragments(String fragmentName);

	void refreshList(String fragmentName);

}
