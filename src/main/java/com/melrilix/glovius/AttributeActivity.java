/*
 * Shows one node's attributes in a searchable list. The "attributedata" extra, a list of maps,
 * becomes StringPairInfo rows for an AttributeAdapter in a vertical RecyclerView. Each change to
 * the search field passes the field's whole current text to the adapter's filter, so the list
 * narrows as the user types. The up arrow finishes the activity.
 */
package com.melrilix.glovius;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melrilix.glovius.lib.AttributeAdapter;
import com.melrilix.glovius.lib.StringPairInfo;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists the attributes of one node as name/value rows, searchable by the text field above them.
 */
public class AttributeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attribute);
        Toolbar toolbar = findViewById(R.id.attribute_app_bar);
        setSupportActionBar(toolbar);
        setTitle("Attributes");
        toolbar.setTitleTextColor(Color.WHITE);
        Drawable backIcon = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_material);
        backIcon.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(backIcon);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Each map holds one attribute, its name under "filename" and its value under "filesize"
        // (AttributesParser). The list is null for a node past the end of the attribute map.
        ArrayList<HashMap<String, String>> attributes = (ArrayList<HashMap<String, String>>) getIntent().getSerializableExtra("attributedata");
        ArrayList<Object> items = new ArrayList<>();
        // A null list leaves items empty, so the screen shows no rows instead of failing.
        if (attributes != null) {
            for (HashMap<String, String> attribute : attributes) {
                // A map that lacks either key gives a row with a null key or value, since
                // HashMap.get returns null for an absent key.
                items.add(new StringPairInfo(attribute.get("filename"), attribute.get("filesize")));
            }
        }
        // Declared final so the anonymous TextWatcher below can reach it.
        final AttributeAdapter adapter = new AttributeAdapter(items);
        RecyclerView recyclerView = findViewById(R.id.attribute_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        EditText search = findViewById(R.id.attribute_search);
        search.addTextChangedListener(new TextWatcher() {
            // beforeTextChanged and afterTextChanged are required by TextWatcher and do nothing
            // here.
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // s is the full text after the edit, not only the typed characters. The filter
                // runs for every edit, including one that empties the field.
                adapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Same up handling as the other detail screens: finish returns to the caller.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
