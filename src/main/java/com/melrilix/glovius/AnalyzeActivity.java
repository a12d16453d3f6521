/*
 * Builds the analyze screen for one node from intent extras: the serialized AnalyzeData, the node
 * id, and the showHole and isRootAnalyze flags. It creates empty header and child collections,
 * hands them to a CustomExpandableListAdapter, then has the adapter's parseData fill them from the
 * node's entry in the feature's analyse data. Only after that is the adapter attached to the
 * ExpandableListView. The toolbar's up arrow finishes the activity.
 */
package com.melrilix.glovius;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ExpandableListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.melrilix.glovius.lib.AnalyzeData;
import com.melrilix.glovius.lib.CustomExpandableListAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shows the analyze data of one node: name, hole table, dimensions, BOM and attributes. Hole rows
 * expand to their holes, each with "show in 3D"; the density row recomputes the mass.
 */
public class AnalyzeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_analyze);
        Toolbar toolbar = findViewById(R.id.analyze_app_bar);
        setSupportActionBar(toolbar);
        setTitle("Analyze");
        toolbar.setTitleTextColor(Color.WHITE);
        // The back arrow is tinted white with SRC_ATOP so it matches the white title set just
        // above.
        Drawable backIcon = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_material);
        backIcon.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(backIcon);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The caller must supply "analyzedata", since it is dereferenced below with no null check.
        AnalyzeData data = (AnalyzeData) getIntent().getSerializableExtra("analyzedata");
        // A missing "nodeid" extra falls back to 0, so parseData then reads the analyse entry for
        // 0.
        int nodeId = getIntent().getIntExtra("nodeid", 0);
        boolean showHole = getIntent().getBooleanExtra("showHole", false);
        boolean isRootAnalyze = getIntent().getBooleanExtra("isRootAnalyze", false);

        // The same collection objects go both to the adapter constructor and to parseData, which
        // fills them after the adapter has been built.
        ArrayList<Object> items = new ArrayList<>();
        ArrayList<String> firstLevelHeaders = new ArrayList<>();
        HashMap<String, ArrayList<String>> firstLevelChildData = new HashMap<>();
        HashMap<String, ArrayList<Object>> secondLevelChildData = new HashMap<>();
        ArrayList<String> secondLevelHeaders = new ArrayList<>();
        // The adapter gets this activity as its context, since "show in 3D" finishes it.
        CustomExpandableListAdapter adapter = new CustomExpandableListAdapter(this, data, items, firstLevelHeaders,
                firstLevelChildData, secondLevelChildData, secondLevelHeaders, showHole, nodeId, isRootAnalyze);
        // parseData runs before setAdapter, so the list already holds its rows when it is first
        // laid out.
        adapter.parseData(data.getFeature().getAnalyse().get(nodeId), items, firstLevelChildData, secondLevelHeaders, secondLevelChildData);
        ExpandableListView listView = findViewById(R.id.analyze_list);
        listView.setAdapter(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the id of the up button enabled above; every other item goes to the
        // default handling.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
