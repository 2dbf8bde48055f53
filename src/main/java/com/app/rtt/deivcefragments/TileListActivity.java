/*
 * Lets the user manage custom map tile sources, stored as name and URL template rows in
 * table_user_tiles. The screen keeps them in tiles, which backs the list adapter. Adding or
 * deleting writes to the database, and refresh then reloads the whole list from it. getUserTiles
 * is also the reader Activity_Main uses when it builds its tile source list.
 */
package com.app.rtt.deivcefragments;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.app.rtt.viewer.R;
import com.app.sqlwrapper.SQL_DataBaseManager;
import com.lib.customtools.CustomTools;
import com.lib.logger.Logger;

import java.util.ArrayList;
import java.util.List;

/** Lists, adds and deletes the user's tile sources (name and URL template) of table_user_tiles. */
public class TileListActivity extends AppCompatActivity {
    private static final String Tag = "TileListActivity";
    /**
     * Each entry is {name, url}. The adapter holds this same list, so refresh changes it in place
     * instead of replacing it.
     */
    private final List<String[]> tiles = new ArrayList<>();
    private ArrayAdapter<String[]> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tile_list_layout);
        EditText nameEdit = findViewById(R.id.tile_name_edit);
        EditText urlEdit = findViewById(R.id.tile_url_edit);
        adapter = new ArrayAdapter<>(this, R.layout.tile_list_row, tiles) {
            @NonNull
            @Override
            public View getView(int position, View view, @NonNull ViewGroup parent) {
                // Recycled rows are reused; their text and delete listener are set again for the
                // tile now at this position.
                if (view == null) view = getLayoutInflater().inflate(R.layout.tile_list_row, parent, false);
                String[] tile = tiles.get(position);
                ((TextView) view.findViewById(R.id.tile_row_text)).setText(tile[0] + "\n" + tile[1]);
                // The tile array doubles as the where arguments for name and URL, so every row
                // with exactly that name and URL is deleted.
                view.findViewById(R.id.tile_row_delete).setOnClickListener(v -> {
                    SQL_DataBaseManager.getInstance().openDatabase()
                            .delete("table_user_tiles", "tile_name=? AND tile_url=?", tile);
                    refresh();
                });
                return view;
            }
        };
        ((ListView) findViewById(R.id.tile_list)).setAdapter(adapter);
        findViewById(R.id.tile_add_button).setOnClickListener(v -> {
            String name = nameEdit.getText().toString().trim();
            String url = urlEdit.getText().toString().trim();
            if (name.isEmpty()) {
                CustomTools.ShowToast(this, getString(R.string.tilelist_name_empty));
                return;
            }
            // The template needs all three placeholders: "{z}/{x}/{y}.png" passes, while a
            // template without {y} is refused. Nothing else about the URL is checked.
            if (!url.contains("{z}") || !url.contains("{x}") || !url.contains("{y}")) {
                CustomTools.ShowToast(this, getString(R.string.tilelist_url_error));
                return;
            }
            ContentValues values = new ContentValues();
            values.put("tile_name", name);
            values.put("tile_url", url);
            SQL_DataBaseManager.getInstance().openDatabase().insert("table_user_tiles", null, values);
            Logger.v(Tag, "Tile source added: " + name, false);
            // The fields are cleared only after both checks pass and the row is inserted.
            nameEdit.setText("");
            urlEdit.setText("");
            refresh();
        });
        // Initial load of the list.
        refresh();
    }

    private void refresh() {
        tiles.clear();
        tiles.addAll(getUserTiles(this));
        adapter.notifyDataSetChanged();
    }

    /** The {name, urlTemplate} rows of table_user_tiles. */
    public static List<String[]> getUserTiles(Context context) {
        List<String[]> result = new ArrayList<>();
        // Rows come ordered by _id, and try-with-resources closes the cursor.
        try (Cursor cursor = SQL_DataBaseManager.getInstance().openDatabase()
                .query("table_user_tiles", new String[]{"tile_name", "tile_url"}, null, null, null, null, "_id")) {
            while (cursor.moveToNext()) result.add(new String[]{cursor.getString(0), cursor.getString(1)});
        }
        return result;
    }
}
