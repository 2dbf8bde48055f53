// Stand-in for the com.aditya.filebrowser library, which no registry serves.
package com.aditya.filebrowser;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Lists the sub-folders of INITIAL_DIRECTORY; a tap goes in, "Select" returns the folder as file Uri. */
public class FolderChooser extends Activity {
    private File current;
    private final List<File> dirs = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String initial = getIntent().getStringExtra("INITIAL_DIRECTORY");
        current = initial == null || initial.isEmpty() ? Environment.getExternalStorageDirectory() : new File(initial);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        Button select = new Button(this);
        select.setText("Select");
        select.setOnClickListener(v -> {
            setResult(RESULT_OK, new Intent().setData(Uri.fromFile(current)));
            finish();
        });
        ListView list = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            current = dirs.get(position);
            fill();
        });
        root.addView(select);
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        setContentView(root);
        fill();
    }

    private void fill() {
        dirs.clear();
        File[] files = current.listFiles();
        if (files != null) for (File f : files) if (f.isDirectory()) dirs.add(f);
        Collections.sort(dirs);
        adapter.clear();
        for (File f : dirs) adapter.add(f.getName());
        setTitle(current.getPath());
    }
}
