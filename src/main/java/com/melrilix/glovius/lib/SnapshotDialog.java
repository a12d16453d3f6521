/*
 * Starts a snapshot by flagging the renderer to capture and requesting a render. It then launches
 * SaveImageTask, which waits for the captured frame and saves it.
 */
package com.melrilix.glovius.lib;

import com.melrilix.opengl.CustomGLSurfaceView;
import com.melrilix.opengl.OGLRenderer;

public class SnapshotDialog {

	public void create(OGLRenderer renderer, CustomGLSurfaceView view, String loadedFile, String tempFilePath, boolean sendImage) {

		renderer.setCaptureImage();
		view.requestRender();
		new SaveImageTask(sendImage, loadedFile, tempFilePath).execute(renderer);
	}
}
