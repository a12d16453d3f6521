package com.melrilix.tour;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.melrilix.glovius.R;

/**
 * One-page tour of the markup editor, shown the first time the editor opens. "Got it" closes it.
 */
public class TourMarkup extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tour_markup);
        findViewById(R.id.tour_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
