package com.melrilix.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.melrilix.glovius.R;
import com.melrilix.markup.CaptureMarkupImageTask;
import com.melrilix.markup.MarkupView;

/**
 * Draws a markup over the viewer's snapshot and posts it to the feed as an image comment.
 */
public class MarkupFragment extends Fragment {

    MarkupView markupView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_markup, container, false);
        markupView = new MarkupView(getActivity());
        ((FrameLayout) v.findViewById(R.id.markup_container)).addView(markupView);
        v.findViewById(R.id.markup_post).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The next draw captures the view; the task waits for it, then posts.
                markupView.setCaptureImage();
                markupView.invalidate();
                new CaptureMarkupImageTask().execute(markupView);
            }
        });
        return v;
    }
}
