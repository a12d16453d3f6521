/*
 * Shows the user guide screen: it logs a screen event, inflates the help layout, makes the toolbar
 * the action bar with a white title and a white back arrow, and closes itself when that arrow is
 * tapped.
 */
package com.melrilix.glovius;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.melrilix.utils.EventTracker;

public class HelpActivity extends AppCompatActivity{
    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventTracker.SendCustomFirebaseScreen("HelpScreen");
        setContentView(R.layout.activity_help);
        toolbar = findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        setTitle(getResources().getString(R.string.userguide));
        toolbar.setTitleTextColor(Color.WHITE);
        Drawable backIcon = ContextCompat.getDrawable(this,R.drawable.abc_ic_ab_back_material);
        // SRC_ATOP keeps the arrow's shape and alpha but paints its pixels white, so it matches
        // the white title text.
        backIcon.setColorFilter(ContextCompat.getColor(HelpActivity.this,R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(backIcon);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);



    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The up arrow enabled in onCreate arrives with this id, and finishing returns to
            // whatever screen launched this one.
            case android.R.id.home:

                finish();
                return true;
        }
        // Other items are reported as not consumed.
        return false;
    }
}
