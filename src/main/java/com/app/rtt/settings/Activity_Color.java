/*
 * Writes the colour picked from the list into default preferences under "color_" plus the "code"
 * extra, then closes. Activity_Main reads color_view for the title text and color_path for the
 * track line.
 */
package com.app.rtt.settings;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.app.rtt.viewer.R;

/** Colour list; the chosen colour is stored as "color_" + the "code" extra ("view" or "path"). */
public class Activity_Color extends AppCompatActivity {
    /** Same order as R.array.color_names. */
    static final int[] COLORS = {Color.BLACK, Color.RED, Color.GREEN, Color.BLUE, Color.MAGENTA, Color.DKGRAY};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String code = getIntent().getStringExtra("code");
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, getResources().getStringArray(R.array.color_names)));
        list.setOnItemClickListener((parent, view, position, id) -> {
            // position indexes COLORS, so the array must match color_names in length and order.
            // Without a "code" extra the key becomes "color_null". commit writes before finish.
            PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("color_" + code, COLORS[position]).commit();
            finish();
        });
        setContentView(list);
    }
}
