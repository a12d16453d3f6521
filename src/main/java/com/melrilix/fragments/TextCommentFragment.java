/*
 * Posts a text comment. The post button trims the text and, if anything is left, builds a
 * CommentData from author, viewport, content and file parts, serializes it to JSON and hands both
 * to a FeedPostTask for the open file. The author fields come from new UserCredentials instances,
 * and the viewport and file fields from ViewerActivity's static state, so the viewer must have set
 * them before this fragment is shown.
 */
package com.melrilix.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.melrilix.cloud.FeedPostTask;
import com.melrilix.glovius.R;
import com.melrilix.glovius.ViewerActivity;
import com.melrilix.glovius.lib.CommentData;
import com.melrilix.utils.CameraUtils;
import com.melrilix.utils.JsonToObject;
import com.melrilix.utils.MathUtils;
import com.melrilix.utils.UserCredentials;

/**
 * Posts a text comment on the open file, with the viewer's camera at the time the feed was opened,
 * built the way CaptureMarkupImageTask builds an image comment.
 */
public class TextCommentFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_text_comment, container, false);
        final EditText commentText = v.findViewById(R.id.comment_text);
        v.findViewById(R.id.comment_post).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String text = commentText.getText().toString().trim();
                // Blank or whitespace-only input posts nothing and shows no message.
                if (!text.isEmpty()) {
                    post(text);
                }
            }
        });
        return v;
    }

    private void post(String text) {
        CommentData feedData = new CommentData();
        // Author, Viewport, Commentcontent and File are inner classes, so each one is created on
        // feedData.
        CommentData.Author author = feedData.new Author();
        // The new comment is marked as editable and deletable.
        author.setCanDelete(true);
        author.setCanEdit(true);
        author.setEmail(new UserCredentials().getEmail());
        author.setId(new UserCredentials().getId());
        author.setName(new UserCredentials().getUserName());
        CommentData.Viewport viewport = feedData.new Viewport();
        // The result is read as eye at indices 0-2, target at 3-5 and up at 6-8.
        float[] cameramatrixes = CameraUtils.getEyeTargetUp(ViewerActivity.modelViewMatrix, ViewerActivity.boxradius);
        viewport.setEye(new float[]{cameramatrixes[0], cameramatrixes[1], cameramatrixes[2]});
        viewport.setTarget(new float[]{cameramatrixes[3], cameramatrixes[4], cameramatrixes[5]});
        viewport.setUp(new float[]{cameramatrixes[6], cameramatrixes[7], cameramatrixes[8]});
        viewport.setZoom(ViewerActivity.zoom);
        CommentData.Commentcontent commentcontent = feedData.new Commentcontent();
        commentcontent.setCommentType("text");
        commentcontent.setContent(text);
        // A fresh UUID identifies the comment, and its published and updated times are both set to
        // now.
        commentcontent.setId(MathUtils.generateUUID());
        commentcontent.setPublishedTime(MathUtils.getDate());
        commentcontent.setUpdatedTime(MathUtils.getDate());
        commentcontent.setViewport(viewport);
        feedData.setCommentcontent(commentcontent);
        feedData.setAuthor(author);
        CommentData.File file = feedData.new File();
        file.setId(ViewerActivity.fileId);
        file.setName(ViewerActivity.fileName);
        feedData.setFile(file);
        feedData.setSource("mobile");
        // The task receives both the JSON text and the CommentData object itself.
        new FeedPostTask(ViewerActivity.fileId, ViewerActivity.filePath, JsonToObject.objToJson(feedData)).execute(feedData);
    }
}
