/*
 * Waits on a worker thread for a markup view to report that its image is captured, then, back on
 * the UI thread, builds a comment record and posts it. The record holds the author from stored
 * credentials, a viewport taken from ViewerActivity's current camera and zoom, the open file's id
 * and name, and the captured bitmap as a base64 data URI thumbnail. The record is serialized to
 * JSON and handed, with the file id and path, to a FeedPostTask. The view's capture flag must
 * become true at some point, since the wait has no timeout. With no network, only a toast is
 * shown.
 */
package com.melrilix.markup;

import android.os.AsyncTask;
import android.widget.Toast;

import com.geometric.glovius.R;
import com.melrilix.cloud.FeedPostTask;
import com.melrilix.glovius.ViewerActivity;
import com.melrilix.glovius.lib.CommentData;
import com.melrilix.utils.CameraUtils;
import com.melrilix.utils.FeedClientHolder;
import com.melrilix.utils.ImageUtils;
import com.melrilix.utils.InternetTasksUtils;
import com.melrilix.utils.JsonToObject;
import com.melrilix.utils.MathUtils;
import com.melrilix.utils.UserCredentials;

public class CaptureMarkupImageTask extends AsyncTask<MarkupView, Void, Void> {

    /**
     * Set from the first execute argument in doInBackground and read again in onPostExecute for
     * its captured bitmap.
     */
    MarkupView markupView;

    /**
     * Polls imageCaptured every 100 ms off the UI thread; only args[0] is used, so execute needs
     * at least one view, and the loop ends only on the flag or on cancellation.
     */
    @Override
    protected Void doInBackground(MarkupView... args) {
        //store model markup view
        markupView = args[0];
        //wait until the markup view has captured its image
        while(!markupView.imageCaptured) {
            try {
                Thread.sleep(100);
            } catch(InterruptedException ex) {

            }
            // Checked after each sleep, so cancel() ends the wait within about one interval; a
            // cancelled AsyncTask runs onCancelled instead of onPostExecute, so nothing is posted.
            if(isCancelled()) {
                break;
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        // Connectivity is checked only now, after the wait, not when the task starts.
        if(InternetTasksUtils.isNetworkAvailable()) {
            //construct feed data
            CommentData feedData = new CommentData();
            //author
            CommentData.Author author = feedData.new Author();
            author.setCanDelete(true);
            author.setCanEdit(true);
            author.setEmail(new UserCredentials().getEmail());
            author.setId(new UserCredentials().getId());
            author.setName(new UserCredentials().getUserName());
            author.setCanDelete(true);
            //view port
            CommentData.Viewport viewport = feedData.new Viewport();
            //get camera attributes
            float[] cameramatrixes = CameraUtils.getEyeTargetUp(ViewerActivity.modelViewMatrix, ViewerActivity.boxradius);
            //use them as eye, target and up
            float[] cameraEye = {cameramatrixes[0], cameramatrixes[1], cameramatrixes[2]};
            // getEyeTargetUp must return at least nine floats, read in threes: 0 to 2 eye, 3 to 5
            // target, 6 to 8 up.
            float[] target = {cameramatrixes[3], cameramatrixes[4], cameramatrixes[5]};
            float[] up = {cameramatrixes[6], cameramatrixes[7], cameramatrixes[8]};
            viewport.setEye(cameraEye);
            viewport.setTarget(target);
            viewport.setUp(up);
            //put zoom
            viewport.setZoom(ViewerActivity.zoom);
            //edit comment screen details
            CommentData.Commentcontent commentcontent = feedData.new Commentcontent();
            // An image comment carries empty text; published and updated times both come from
            // MathUtils.getDate at creation.
            commentcontent.setCommentType("image");
            commentcontent.setContent("");
            commentcontent.setId(MathUtils.generateUUID());
            commentcontent.setPublishedTime(MathUtils.getDate());
            commentcontent.setUpdatedTime(MathUtils.getDate());
            commentcontent.setViewport(viewport);
            //put comment contents in comment data
            feedData.setCommentcontent(commentcontent);
            //set author
            feedData.setAuthor(author);
            //set file
            CommentData.File file = feedData.new File();
            file.setId(ViewerActivity.fileId);
            file.setName(ViewerActivity.fileName);
            feedData.setFile(file);
            //set created source
            feedData.setSource("mobile");
            //convert image to base 64 string
            String imageDataAsBase64 = "data:image/jpeg;base64," + ImageUtils.BitMapToString(markupView.capturedBitmapImage);
            // The thumbnail is a data URI whose prefix declares JPEG, followed by whatever
            // BitMapToString returns for the captured bitmap.
            feedData.setThumbnail(imageDataAsBase64);
            //finally convert Object to json
            String json = JsonToObject.objToJson(feedData);
            //post to cloud
            FeedPostTask fpt = new FeedPostTask(ViewerActivity.fileId, ViewerActivity.filePath, json);
            // The post task receives both the serialized JSON and the CommentData object itself.
            fpt.execute(feedData);
        } else {
            // Offline, no record is built; the message uses the activity held by
            // FeedClientHolder's client.
            Toast.makeText(FeedClientHolder.getClient().getActivity(), FeedClientHolder.getClient().getActivity().getString(R.string.plscheckinternet), Toast.LENGTH_SHORT).show();
        }
    }
}
