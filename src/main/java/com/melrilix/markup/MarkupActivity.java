/*
 * Portrait-only screen that puts a MarkupView, created in code, into the layout's main
 * LinearLayout and drives it from toolbar menu items. Post requests a capture, schedules a redraw
 * and starts a save task. Reset clears all stored strokes and texts. Text opens a MarkupDialog,
 * and the color submenu sets one color on both the active path paint and the active text paint.
 * mActiveColorItemId records the last color item, and invalidateOptionsMenu after each change
 * makes onPrepareOptionsMenu swap the picker icon to match. A tour opens on the first visit only,
 * and back and the home arrow both return to FeedActivity.
 */
package com.melrilix.markup;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.melrilix.glovius.FeedActivity;
import com.melrilix.glovius.R;
import com.melrilix.tour.TourMarkup;

public class MarkupActivity extends AppCompatActivity {

    /**
     * Created in onCreate and added to the layout; every menu action reads or changes this one
     * instance.
     */
    private MarkupView markupView;
    Toolbar toolbar;
    /**
     * -1 means no color has been picked; otherwise a menu item id whose title onPrepareOptionsMenu
     * compares with the five color names.
     */
    private int mActiveColorItemId = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Built before setContentView and attached to the layout only at the addView call further
        // down.
        markupView = new MarkupView(this);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

       setContentView(R.layout.markup_view);
       toolbar = (Toolbar) findViewById(R.id.app_bar);
       this.setTitle("");
       setSupportActionBar(toolbar);

        //get back arrow drawable
        Drawable upArrow = ContextCompat.getDrawable(this, com.geometric.glovius.R.drawable.abc_ic_ab_back_material);
        //set color
        upArrow.setColorFilter(ContextCompat.getColor(this, com.geometric.glovius.R.color.white), PorterDuff.Mode.SRC_ATOP);
        //set up home
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setTitleTextColor(Color.WHITE);

        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.markviewmainlayout);
        linearLayout.addView(markupView);

        //check whether first time
        SharedPreferences prefs = getSharedPreferences("MyPrefsFile", MODE_PRIVATE);
        // The default of true makes a missing key count as a first visit; the key is written false
        // right after the tour starts, so it opens once until the preferences are cleared.
        boolean isFirsttime = prefs.getBoolean("addmarkup_first_time", true);
        if(isFirsttime) {
            Intent i = new Intent(this, TourMarkup.class);
            startActivity(i);
            //save the setting
            prefs.edit().putBoolean("addmarkup_first_time", false).apply();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        // Inflates markupmenu into the given menu and returns the superclass result to decide
        // whether it is shown.
        inflater.inflate(R.menu.markupmenu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Titles are matched literally, so any title other than the five names leaves the icon as
        // it is; with no color picked yet the icon falls back to red.
        if(mActiveColorItemId != -1) {
            //if active color is set
            MenuItem item = menu.findItem(mActiveColorItemId);
            if (item.getTitle().equals("Red")) {
                //equipped with red color
                menu.findItem(R.id.menu_color_picker).setIcon(R.drawable.ic_menu_colorpicker_red);

            } else if (item.getTitle().equals("Green")) {
                menu.findItem(R.id.menu_color_picker).setIcon(R.drawable.ic_menu_colorpicker_green);
            } else if (item.getTitle().equals("Blue")) {
                menu.findItem(R.id.menu_color_picker).setIcon(R.drawable.ic_menu_colorpicker_blue);
            } else if (item.getTitle().equals("Black")) {
                menu.findItem(R.id.menu_color_picker).setIcon(R.drawable.ic_menu_colorpicker_black);
            } else if (item.getTitle().equals("White")) {
                menu.findItem(R.id.menu_color_picker).setIcon(R.drawable.ic_menu_colorpicker_white);
            }
        } else{
            //set to default
            menu.findItem(R.id.menu_color_picker).setIcon(R.drawable.ic_menu_colorpicker_red);
        }
        super.onPrepareOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The home arrow opens FeedActivity and finishes this screen, as onBackPressed does.
        if (item.getItemId() == android.R.id.home) {
            finish();
            startActivity(new Intent(getActivity(), FeedActivity.class));
            finish();
            return true;
        } else if (item.getItemId() == R.id.menu_post) {
            //mark up view
            markupView.setCaptureImage();
            //call invalidate
            markupView.invalidate();
            //execute save task
            SaveMarkupImageTask saveMarkupImageTask = new SaveMarkupImageTask(this, true);
            // Capture is requested and a redraw queued before the save task starts with this view;
            // what the true flag does is decided by SaveMarkupImageTask.
            saveMarkupImageTask.execute(markupView);
            return true;
        } else if (item.getItemId() == R.id.menu_reset_view) {
            //get previous color
            int prevcolor = markupView.activePath.second.getColor();
            //free all the data in collection
            markupView.textList.clear();
            markupView.pathList.clear();
            //clear active elements
            markupView.activePath.first.reset();
            // Paint.reset restores default settings, color included, so the color read before
            // clearing is reapplied through the MarkupUtility setters, and the text paint also
            // takes the path color, so a reset keeps the chosen color.
            markupView.activePath.second.reset();
            markupView.activeText.second.reset();

            markupView.activeText.second.reset();
            MarkupUtility.setFreeLinePaint(markupView.activePath.second, prevcolor);
            MarkupUtility.setTextPaint(markupView.getContext(),markupView.activeText.second, prevcolor);
            //clear and call refresh
            markupView.invalidate();
            return true;
        }  else if (item.getItemId() == R.id.menu_text_markup) {
            //create and show dialog
            new MarkupDialog().create(this, markupView).show();

            return true;
        } else if (item.getItemId() == R.id.menu_color_picker) {
            // The picker item only opens its submenu; returning true marks it handled.
            return true;
        } else if (item.getItemId() == R.id.sub_menu_black_color) {
            //black
            mActiveColorItemId = item.getItemId();
            //black
            markupView.activePath.second.setColor(Color.BLACK);
            // Path and text paints always get the same color, so the next stroke and the next text
            // both use it.
            markupView.activeText.second.setColor(Color.BLACK);
            // invalidateOptionsMenu leads to onPrepareOptionsMenu, which swaps the picker icon to
            // match mActiveColorItemId.
            invalidateOptionsMenu();
            return true;
        } else if (item.getItemId() == R.id.sub_menu_red_color) {
            //red
            mActiveColorItemId = item.getItemId();
            //red
            markupView.activePath.second.setColor(Color.RED);
            markupView.activeText.second.setColor(Color.RED);
            invalidateOptionsMenu();
            return true;
        } else if (item.getItemId() == R.id.sub_menu_green_color) {
            //green
            mActiveColorItemId = item.getItemId();
            //green
            markupView.activePath.second.setColor(Color.GREEN);
            markupView.activeText.second.setColor(Color.GREEN);
            invalidateOptionsMenu();
            return true;
        } else if (item.getItemId() == R.id.sub_menu_blue_color) {
            //blue
            mActiveColorItemId = item.getItemId();
            //blue
            markupView.activePath.second.setColor(Color.BLUE);
            markupView.activeText.second.setColor(Color.BLUE);
            invalidateOptionsMenu();
            return true;
        } else if (item.getItemId() == R.id.sub_menu_white_color) {
            //white
            mActiveColorItemId = item.getItemId();
            //white
            markupView.activePath.second.setColor(Color.WHITE);
            markupView.activeText.second.setColor(Color.WHITE);
            invalidateOptionsMenu();
            return true;
        }

        // Any id not matched above goes to the superclass.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Same effect as the red branch in onOptionsItemSelected; the sibling handlers below differ
     * only in their color.
     */
    public void onRedColor(MenuItem item) {
        mActiveColorItemId = item.getItemId();
        markupView.activePath.second.setColor(Color.RED);
        markupView.activeText.second.setColor(Color.RED);
        invalidateOptionsMenu();
    }

    @Override
    public void onBackPressed() {
        // Opens FeedActivity before finishing, so back leads to the feed screen.
        startActivity(new Intent(getActivity(), FeedActivity.class));
        finish();
        super.onBackPressed();
    }

    public void onBlackColor(MenuItem item) {
        mActiveColorItemId = item.getItemId();
        //black
        markupView.activePath.second.setColor(Color.BLACK);
        markupView.activeText.second.setColor(Color.BLACK);
        invalidateOptionsMenu();
    }

    public void onGreenColor(MenuItem item) {
        mActiveColorItemId = item.getItemId();
        //green
        markupView.activePath.second.setColor(Color.GREEN);
        markupView.activeText.second.setColor(Color.GREEN);
        invalidateOptionsMenu();
    }

    public void onBlueColor(MenuItem item) {
        mActiveColorItemId = item.getItemId();
        //blue
        markupView.activePath.second.setColor(Color.BLUE);
        markupView.activeText.second.setColor(Color.BLUE);
        invalidateOptionsMenu();
    }

    public void onWhiteColor(MenuItem item) {
        mActiveColorItemId = item.getItemId();
        //white
        markupView.activePath.second.setColor(Color.WHITE);
        markupView.activeText.second.setColor(Color.WHITE);
        invalidateOptionsMenu();
    }

    /**
     * Returns this; used as the Context for the FeedActivity intents.
     */
    private MarkupActivity getActivity() {
        return this;
    }
}
