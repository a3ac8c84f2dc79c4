package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.gms.location.places.CityTable;
import com.google.android.gms.location.places.Place;

/**
 * Places replacement (stubs/, see README): the autocomplete screen. Typing searches the city
 * table; a tap returns that place's id with RESULT_OK, Back returns RESULT_CANCELED.
 */
public class PlaceAutocompleteActivity extends Activity {
    public EditText query;
    public ListView results;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ArrayAdapter<Place> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        query = new EditText(this);
        query.setHint("Search");
        query.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                adapter.clear();
                if (s.toString().trim().length() > 0) {
                    // Suggestions are substring matches from the local city table rather than
                    // predictions from the Places service.
                    adapter.addAll(CityTable.search(s.toString()));
                }
            }
        });
        results = new ListView(this);
        results.setAdapter(adapter);
        results.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setResult(RESULT_OK, new Intent().putExtra(PlaceAutocomplete.EXTRA_PLACE_ID,
                        adapter.getItem(position).getId()));
                finish();
            }
        });
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(query);
        layout.addView(results);
        setContentView(layout);
        setResult(RESULT_CANCELED);
    }
}
