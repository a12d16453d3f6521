/*
 * Shows a list of comments in a RecyclerView, each row bound from a CommentData item in the shared
 * data list. getItemViewType splits rows into automatic comments and all others. Both kinds
 * inflate the same layout and FeedViewHolder, and onBindViewHolder fills that holder differently
 * for each kind. A tap on a row reads the item back by its layout position and passes a parameter
 * list to the viewer through FeedClientHolder. remove drops a row locally and then starts a cloud
 * task to delete the comment.
 */
package com.melrilix.glovius.lib;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.geometric.glovius.R;
import com.melrilix.cloud.DeleteCommentTask;
import com.melrilix.utils.FeedClientHolder;
import com.melrilix.utils.ImageUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class FeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    /**
     * The list is used by reference: getData returns this same object and updateList swaps it, so
     * changes made elsewhere appear only after the adapter is notified.
     */
    ArrayList<CommentData> data;
    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder; any other value would leave the created holder null.
     */
    private final int IMAGE = 0;
    private final int AUTO = 1;


    public FeedAdapter(ArrayList<CommentData> data) {
        this.data = data;

    }



    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Only the list reference is replaced and no notify call is made, so the caller must notify
     * the adapter for the RecyclerView to learn that rows changed.
     */
    public void updateList(ArrayList<CommentData> data) {
        this.data = data;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder= null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // Both cases inflate the same layout into a FeedViewHolder, so the type only matters
        // later, during binding.
        switch (viewType) {
            case IMAGE:
                View v1 = inflater.inflate(R.layout.feed_list_layout, parent, false);
                holder = new FeedViewHolder(v1);
                break;

            case AUTO:
                View v3 = inflater.inflate(R.layout.feed_list_layout, parent, false);
                holder = new FeedViewHolder(v3);
                break;


        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        CommentData currItem = data.get(position);

        switch (holder.getItemViewType()) {
            case IMAGE:
                FeedViewHolder vh1 = (FeedViewHolder) holder;
                vh1.getCommentContent().setText(currItem.getCommentcontent().getContent());
                // A null thumbnail hides the preview; otherwise the string is cleaned into plain
                // base64 before it is decoded.
                if (currItem.getThumbnail() != null) {
                    vh1.getImagePreview().setVisibility(View.VISIBLE);
                    // The JPEG and PNG data-URI prefixes are removed and the percent-encoded plus
                    // sign is restored, so "abc%2bdef" becomes "abc+def". The cleaned string is
                    // written back into the item, so a later bind works on an already-stripped
                    // value.
                    currItem.setThumbnail(currItem.getThumbnail().replace("data:image/jpeg;base64,", ""));
                    currItem.setThumbnail(currItem.getThumbnail().replace("data:image/png;base64,", ""));
                    currItem.setThumbnail(currItem.getThumbnail().replace("%2b", "+"));

                    Bitmap bmp = ImageUtils.StringToBitMap(currItem.getThumbnail());

                    // When decoding yields null, the preview is hidden, so a recycled row does not
                    // show another comment's image.
                    if (bmp != null) {
                        vh1.getImagePreview().setImageBitmap(Bitmap.createBitmap(bmp));
                        ImageUtils.scaleImageView(vh1.getImagePreview());
                    } else {
                        vh1.getImagePreview().setVisibility(View.GONE);
                    }
                } else {
                    vh1.getImagePreview().setVisibility(View.GONE);
                }

                vh1.getCommentSender().setText(currItem.getAuthor().getName());
                vh1.getCommentTime().setText(currItem.getCommentcontent().getUpdatedTime());
                break;

            // Automatic comments never show a preview, and their sender label comes from a string
            // resource through the client's activity rather than from the comment author.
            case AUTO:
                FeedViewHolder vh3 = (FeedViewHolder) holder;
                vh3.getCommentContent().setText(currItem.getCommentcontent().getContent());
                vh3.getImagePreview().setVisibility(View.GONE);
                String senderName = FeedClientHolder.getClient().getActivity().getString(R.string.gloviuscloud);
                vh3.getCommentSender().setText(senderName);
                vh3.getCommentTime().setText(currItem.getCommentcontent().getUpdatedTime());

                break;
        }

    }

    @Override
    public int getItemViewType(int position) {
        int viewtype = 0;
        // Any comment type other than "auto", including "text" and "image", is shown as IMAGE;
        // whether a preview appears is decided during binding.
        CommentData data = this.data.get(position);
        if (data.getCommentcontent().getCommentType().equals("auto"))
            viewtype = AUTO;
        else
            viewtype = IMAGE;
        return viewtype;
    }

    public ArrayList<CommentData> getData() {
        return data;
    }


    /**
     * Holds the four views of one row, found by id in the shared layout, and listens for taps on
     * the whole row.
     */
    public class FeedViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView imagePreview;
        private TextView commentContent;
        private TextView commentSender;
        private TextView commentTime;

        public FeedViewHolder(@NonNull View itemView) {
            super(itemView);

            imagePreview = itemView.findViewById(R.id.image_preview);
            commentContent = itemView.findViewById(R.id.comment_content);
            commentSender = itemView.findViewById(R.id.comment_sender);
            commentTime = itemView.findViewById(R.id.comment_time);

            itemView.setOnClickListener(this);
        }


        public ImageView getImagePreview() {
            return imagePreview;
        }

        public void setImagePreview(ImageView imagePreview) {
            this.imagePreview = imagePreview;
        }


        public TextView getCommentTime() {
            return commentTime;
        }

        public void setCommentTime(TextView commentTime) {
            this.commentTime = commentTime;
        }

        public TextView getCommentSender() {
            return commentSender;
        }

        public void setCommentSender(TextView commentSender) {
            this.commentSender = commentSender;
        }

        public TextView getCommentContent() {
            return commentContent;
        }

        public void setCommentContent(TextView commentContent) {
            this.commentContent = commentContent;
        }


        @Override
        public void onClick(View v) {
            // The layout position indexes the adapter's current list, so the tapped item is read
            // at click time and is not stored in the holder.
            int index = getLayoutPosition();
            CommentData data = FeedAdapter.this.data.get(index);
            CommentData.Action action = data.getAction();
            String type = data.getCommentcontent().getCommentType();
            // Text and image comments reopen the viewer at the saved camera; params holds one
            // string list followed by four model-state entries.
            if (type.equals("text") || type.equals("image")) {
                float eye[] = data.getCommentcontent().getViewport().getEye();
                float target[] = data.getCommentcontent().getViewport().getTarget();
                float up[] = data.getCommentcontent().getViewport().getUp();
                float zoom = data.getCommentcontent().getViewport().getZoom();
                ArrayList<String> parameters = new ArrayList<>();
                // These stay null when the comment has no objects block, and the nulls are still
                // added to params, so the five-slot order stays fixed.
                LinkedHashMap<String, Integer> nodeColor = null;
                LinkedHashMap nodeTransform = null;
                int[] hiddenNodes = null, transparentNodes = null;
                if (data.getCommentcontent().getObjects() != null) {
                    nodeColor = data.getCommentcontent().getObjects().getNodecolor();
                    nodeTransform = data.getCommentcontent().getObjects().getNodetransform();
                    transparentNodes = data.getCommentcontent().getObjects().getTransparent();
                    hiddenNodes = data.getCommentcontent().getObjects().getHidden();
                }
                // The first entry is a flat string list: "viewport", then the eye, target and up
                // values in that order, then zoom. With three values per vector that is 1 + 9 + 1
                // = 11 strings, followed by node colors, transforms, transparent nodes and hidden
                // nodes.
                ArrayList<Object> params = new ArrayList<>();
                parameters.add("viewport");
                for (int i = 0; i < 3; i++) {
                    switch (i) {
                        case 0:
                            parameters.addAll(convertToString(eye));
                            break;

                        case 1:
                            parameters.addAll(convertToString(target));
                            break;

                        case 2:
                            parameters.addAll(convertToString(up));
                            break;

                    }
                }
                parameters.add(String.valueOf(zoom));
                params.add(parameters);
                params.add(nodeColor);
                params.add(nodeTransform);
                params.add(transparentNodes);
                params.add(hiddenNodes);
                FeedClientHolder.getClient().openViewerActivity(params);
            } else if (type.equals("auto") && action != null) {
                if (action.getType().equals("download")) {
                    String value=action.getValue();

                    String type1=action.getType();
                    ArrayList<Object> p=new ArrayList<>();
                    ArrayList<String> s=new ArrayList<>();
                    s.add("action");
                    s.add(value);
                    s.add(type1);
                    p.add(s);
                    FeedClientHolder.getClient().openViewerActivity(p);
                }
            }
        }

        /**
         * Turns each float into its String.valueOf text, keeping the order and length; an empty
         * array yields an empty list.
         */
        private ArrayList<String> convertToString(float[] matrix) {
            ArrayList<String> params = new ArrayList<>();
            for (int i = 0; i < matrix.length; i++) {
                params.add(String.valueOf(matrix[i]));
            }
            return params;
        }
    }

    public void remove(int position) {
        // The item is read before removal so that its file and comment ids are still available for
        // the delete task.
        CommentData data = this.data.get(position);
        this.data.remove(position);
        // The row is removed and animated out before the delete request is even started.
        notifyItemRemoved(position);

        DeleteCommentTask deleteCommentTask = new DeleteCommentTask();
        deleteCommentTask.execute(data.getFile().getId(), data.getCommentcontent().getId());

    }


}
