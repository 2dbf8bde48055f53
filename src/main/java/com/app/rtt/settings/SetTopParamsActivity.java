/*
 * Shows every row of table_params_web as a checkable name and stores the codes of checked rows in
 * the comma-separated preference "top_params", which Activity_Main.showTitle reads. codes and
 * names are filled in the same order, so one list position indexes both.
 */
package com.app.rtt.settings;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.app.sqlwrapper.SQL_DataBaseManager;
import com.app.sqlwrapper.SQL_DataBaseWrapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Lists table_params_web by name with checkboxes; the checked codes go to top_params. */
public class SetTopParamsActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        List<String> codes = new ArrayList<>();
        List<String> names = new ArrayList<>();
        Cursor cursor = SQL_DataBaseWrapper.GetValues(SQL_DataBaseManager.getInstance().openDatabase(), new String[]{"web_param_code", "web_param_name"}, null, "table_params_web");
        while (cursor.moveToNext()) {
            codes.add(cursor.getString(0));
            names.add(cursor.getString(1));
        }
        cursor.close();
        ListView list = new ListView(this);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
        // Restores the checks. An empty preference splits into [""], which checks nothing unless a
        // code is itself empty.
        List<String> top = Arrays.asList(preferences.getString("top_params", "").split(","));
        for (int i = 0; i < codes.size(); i++) {
            list.setItemChecked(i, top.contains(codes.get(i)));
        }
        // Every tap rewrites the whole preference from all checked rows in table order; for
        // example, codes [a, b, c] with a and c checked give "a,c".
        list.setOnItemClickListener((parent, view, position, id) -> {
            List<String> checked = new ArrayList<>();
            for (int i = 0; i < codes.size(); i++) {
                if (list.isItemChecked(i)) {
                    checked.add(codes.get(i));
                }
            }
            preferences.edit().putString("top_params", String.join(",", checked)).commit();
        });
        setContentView(list);
    }
}
