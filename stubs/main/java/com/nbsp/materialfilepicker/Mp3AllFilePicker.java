// Stand-in for the app maker's own file picker (com.nbsp.materialfilepicker), which no package
// registry serves: the builder calls the app makes. start() opens FilePickerActivity for a result;
// it returns the picked file's absolute path under "result_file_path".
package com.nbsp.materialfilepicker;

import android.app.Activity;
import android.content.Intent;

import com.nbsp.materialfilepicker.ui.FilePickerActivity;

import java.util.regex.Pattern;

public class Mp3AllFilePicker {
    private Activity activity;
    private Pattern filter;
    private int requestCode;
    private boolean hiddenFiles;
    private String title;

    public Mp3AllFilePicker withActivity(Activity activity) {
        this.activity = activity;
        return this;
    }

    public Mp3AllFilePicker withFilter(Pattern filter) {
        this.filter = filter;
        return this;
    }

    public Mp3AllFilePicker withRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public Mp3AllFilePicker withHiddenFiles(boolean hiddenFiles) {
        this.hiddenFiles = hiddenFiles;
        return this;
    }

    public Mp3AllFilePicker withTitle(String title) {
        this.title = title;
        return this;
    }

    public void start() {
        Intent intent = new Intent(activity, FilePickerActivity.class);
        intent.putExtra(FilePickerActivity.ARG_FILTER, filter);
        intent.putExtra(FilePickerActivity.ARG_HIDDEN, hiddenFiles);
        intent.putExtra(FilePickerActivity.ARG_TITLE, title);
        activity.startActivityForResult(intent, requestCode);
    }
}
