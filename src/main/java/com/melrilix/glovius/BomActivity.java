/*
 * Shows the bill of materials passed in the "data" parcelable list extra. It puts a
 * StringPairIndex heading row ("#", "Name", "Qty") first and the BomNodeIdPair entries after it.
 * The resulting mixed list of Object goes to a BomDataAdapter in a vertical RecyclerView. The up
 * arrow finishes the activity.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melrilix.glovius.lib.BomDataAdapter;
import com.melrilix.glovius.lib.StringPairIndex;
import com.melrilix.parser.BomNodeIdPair;

import java.util.ArrayList;

/**
 * Shows the bill of materials of the open model: a heading row, then one row per BOM entry with
 * its index, name and quantity.
 */
public class BomActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bom);
        Toolbar toolbar = findViewById(R.id.bom_app_bar);
        setSupportActionBar(toolbar);
        setTitle("BOM");
        toolbar.setTitleTextColor(Color.WHITE);
        Drawable backIcon = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_material);
        backIcon.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(backIcon);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // getParcelableArrayListExtra returns null when the extra is absent.
        ArrayList<BomNodeIdPair> bom = getIntent().getParcelableArrayListExtra("data");
        ArrayList<Object> data = new ArrayList<>();
        // The heading is added first so it sits at position 0, ahead of every BOM entry.
        data.add(new StringPairIndex("#", "Name", "Qty"));
        // Without a BOM extra the list holds only the heading row.
        if (bom != null) {
            data.addAll(bom);
        }
        RecyclerView recyclerView = findViewById(R.id.bom_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new BomDataAdapter(data));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
