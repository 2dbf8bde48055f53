/*
 * Writes the text size picked from the list into the int preference "font_size" and closes;
 * Activity_Main applies it to the title text, defaulting to 14.
 */
package com.app.rtt.settings;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

/** Text size list (sp); the chosen size is stored as int "font_size". */
public class Activity_Font extends AppCompatActivity {
    /**
     * Boxed so the ArrayAdapter can show the values directly; the list position indexes this
     * array.
     */
    private static final Integer[] SIZES = {12, 14, 16, 18, 20, 22, 24};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, SIZES));
        list.setOnItemClickListener((parent, view, position, id) -> {
            PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("font_size", SIZES[position]).commit();
            finish();
        });
        setContentView(list);
    }
}
