/*
 * Contract for the viewer's host: supplies the activity, OpenGL renderer and view, and
 * credentials, loads files, and accepts keyed updates and comment data.
 */
package com.melrilix.utils;

import android.app.Activity;
import android.opengl.GLSurfaceView;

import com.melrilix.glovius.lib.LoadLocalFileTask;
import com.melrilix.opengl.OGLRenderer;

import java.util.ArrayList;

public interface ViewerClient {

	Activity getActivity();

	OGLRenderer getGLRenderer();

	UserCredentials getCredentials();

	GLSurfaceView getGLView();

	boolean loadFile(String link, String fileName, LoadLocalFileTask loadFileTask);

	void update(String key, Object value);

	void resetViewerViews();

	void setCommentView(ArrayList<Object> value);

}
