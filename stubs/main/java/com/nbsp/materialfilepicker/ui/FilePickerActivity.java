// Stand-in for the app maker's file picker screen (com.nbsp.materialfilepicker, not served): a
// plain list of the folders and of the files whose names match the filter, starting at the shared
// storage. A folder opens, Back goes up; a file is returned under "result_file_path".
package com.nbsp.materialfilepicker.ui;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Each open rebuilds entries and the adapter's names together in one sorted order, folders first
 * and then names ignoring case, so a clicked position indexes straight into entries; Back climbs
 * only while the current folder is below the root and otherwise leaves the screen.
 */
public class FilePickerActivity extends ListActivity {
    public static final String ARG_FILTER = "arg_filter";
    public static final String ARG_HIDDEN = "arg_hidden";
    public static final String ARG_TITLE = "arg_title";
    public static final String RESULT_FILE_PATH = "result_file_path";

    private Pattern filter;
    private boolean hiddenFiles;
    private File root, current;
    private final List<File> entries = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        filter = (Pattern) getIntent().getSerializableExtra(ARG_FILTER);
        hiddenFiles = getIntent().getBooleanExtra(ARG_HIDDEN, false);
        if (getIntent().getStringExtra(ARG_TITLE) != null) {
            setTitle(getIntent().getStringExtra(ARG_TITLE));
        }
        // The shared storage that holds the Music folder
        root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getParentFile();
        open(root);
    }

    private void open(File dir) {
        current = dir;
        entries.clear();
        List<String> names = new ArrayList<>();
        File[] files = dir.listFiles();
        if (files != null) {
            Arrays.sort(files, (a, b) -> a.isDirectory() != b.isDirectory() ? (a.isDirectory() ? -1 : 1)
                    : a.getName().compareToIgnoreCase(b.getName()));
            for (File f : files) {
                if ((hiddenFiles || !f.isHidden())
                        && (f.isDirectory() || filter == null || filter.matcher(f.getName()).matches())) {
                    entries.add(f);
                    names.add(f.isDirectory() ? f.getName() + "/" : f.getName());
                }
            }
        }
        setListAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        File f = entries.get(position);
        if (f.isDirectory()) {
            open(f);
        } else {
            setResult(RESULT_OK, new Intent().putExtra(RESULT_FILE_PATH, f.getAbsolutePath()));
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        if (!current.equals(root) && current.getParentFile() != null) {
            open(current.getParentFile());
        } else {
            super.onBackPressed();
        }
    }
}
