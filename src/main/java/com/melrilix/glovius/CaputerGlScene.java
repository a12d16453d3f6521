package com.melrilix.glovius;

import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import com.melrilix.data.Camera;
import com.melrilix.glovius.lib.SnapshotSaver;
import com.melrilix.opengl.OGLRenderer;
import com.melrilix.utils.Preferences;

/**
 * Waits off the UI thread until the renderer has captured the frame the viewer asked for, saves it
 * as the image the feed's markup draws on ("imagePath"), keeps the camera of that frame for the
 * feed posts and opens the feed.
 */
public class CaputerGlScene extends AsyncTask<OGLRenderer, Void, String> {

    private ViewerActivity activity;

    public CaputerGlScene(ViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    protected String doInBackground(OGLRenderer... renderers) {
        OGLRenderer renderer = renderers[0];
        // Polls every 100 ms, like SaveImageTask, until onDrawFrame has read the color buffer.
        while (!renderer.imageCaptured) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
            }
            if (isCancelled()) {
                break;
            }
        }
        String path = null;
        if (renderer.imageCaptured && renderer.colorBuffer != null) {
            Camera camera = renderer.actRenderer.camera;
            path = new SnapshotSaver().save(activity, renderer.colorBuffer, camera.width, camera.height, false);
            // Read by CaptureMarkupImageTask and TextCommentFragment as the viewport of the post.
            ViewerActivity.modelViewMatrix = camera.getMVMatrix().clone();
            ViewerActivity.boxradius = camera.getBoxRadius();
            ViewerActivity.zoom = camera.getZoomFactor();
        }
        return path;
    }

    @Override
    protected void onPostExecute(String path) {
        super.onPostExecute(path);
        if (path != null) {
            new Preferences().set("imagePath", path);
            activity.startActivity(new Intent(activity, FeedActivity.class));
        } else {
            Toast.makeText(activity, "Image capture failed.", Toast.LENGTH_SHORT).show();
        }
    }
}
