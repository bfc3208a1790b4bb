/*
 * Queries the MediaStore for all external videos, sorted by title, and shows them in a fast-scroll
 * list. A tap builds an FfmpegModel for audio extraction and starts FfmpegActivity with it. The
 * list is built only once both storage permissions are held. If they must be requested, the
 * PermissionCallback given to AudioMp3EditorPermission decides whether to load or close.
 * onRequestPermissionsResult passes the system's answer on to that helper.
 */
package com.bravivio.mp3alleditor.ui;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.bravivio.mp3alleditor.AudioMp3EditorApplication;
import com.bravivio.mp3alleditor.R;
import com.bravivio.mp3alleditor.adapter.VideoPickerAdapter;
import com.bravivio.mp3alleditor.listeners.VideoClickInteface;
import com.bravivio.mp3alleditor.models.FfmpegModel;
import com.bravivio.mp3alleditor.models.Video;
import com.bravivio.mp3alleditor.permissions.AudioMp3EditorPermission;
import com.bravivio.mp3alleditor.permissions.PermissionCallback;
import com.bravivio.mp3alleditor.utils.AppUtils;
import com.bravivio.mp3alleditor.utils.AudioMp3EditorUtility;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;

/**
 * Lists the device's videos; a tap extracts the audio of one into AUDIO_EXTRACTOR.
 */
public class VideoPickerActivity extends AppCompatActivity implements VideoClickInteface {

    /**
     * getVideos reads these columns by index 0 to 7. Adding or reordering a column here must be
     * matched in the Video constructor call there.
     */
    private static final String[] VIDEO_COLUMNS = {MediaStore.Video.Media._ID, MediaStore.Video.Media.TITLE,
            MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.DATA, MediaStore.Video.Media.SIZE,
            MediaStore.Video.Media.DATE_ADDED, MediaStore.Video.Media.DATE_MODIFIED, MediaStore.Video.Media.DURATION};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_picker);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.Audio_extracter));
        setSupportActionBar(toolbar);
        // The toolbar font and the up arrow are only set when the support action bar exists. The
        // up arrow itself is handled in onOptionsItemSelected.
        if (getSupportActionBar() != null) {
            AudioMp3EditorUtility.changeToolbarFont(this, toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // As in the search screen, the list loads once storage access is granted; a refusal
        // closes the screen.
        if (AudioMp3EditorPermission.checkAppPermission(READ_EXTERNAL_STORAGE) &&
                AudioMp3EditorPermission.checkAppPermission(WRITE_EXTERNAL_STORAGE)) {
            loadVideos();
        } else {
            AudioMp3EditorPermission.askForPermission(this, new String[]{READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE},
                    new PermissionCallback() {
                        @Override
                        public void permissionGranted() {
                            loadVideos();
                        }

                        @Override
                        public void permissionRefused() {
                            finish();
                        }
                    });
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the system's answer to AudioMp3EditorPermission, which was given the
        // PermissionCallback in onCreate.
        AudioMp3EditorPermission.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Runs the MediaStore query synchronously and builds a new adapter. It is reached either
     * directly from onCreate or from the grant callback.
     */
    private void loadVideos() {
        FastScrollRecyclerView recyclerView = findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        VideoPickerAdapter adapter = new VideoPickerAdapter(this, getVideos(), true);
        adapter.setInterface(this);
        recyclerView.setAdapter(adapter);
    }

    private ArrayList<Video> getVideos() {
        ArrayList<Video> videos = new ArrayList<>();
        // Sorting by TITLE happens in the query itself, so the list arrives already ordered.
        Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, VIDEO_COLUMNS,
                null, null, MediaStore.Video.Media.TITLE);
        // The resolver can return a null cursor. That case yields an empty list, and the screen
        // shows no videos.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // The indices follow VIDEO_COLUMNS: id, title, display name, file path, size, date
                // added, date modified, duration.
                videos.add(new Video(cursor.getLong(0), cursor.getString(1), cursor.getString(2), cursor.getString(3),
                        cursor.getLong(4), cursor.getLong(5), cursor.getLong(6), cursor.getLong(7)));
            }
            cursor.close();
        }
        return videos;
    }

    @Override
    public void onVideoListitemClicked(Video video, int selectPos) {
        // The job carries the tapped video's file path, title and duration, and writes a .mp3 file
        // under AUDIO_EXTRACTOR named after the title. This screen stays open underneath, so the
        // user can come back and pick another video.
        FfmpegModel ffmodel = new FfmpegModel();
        ffmodel.setActionType(AppUtils.AUDIO_ACTION_AUDIO_VIDEO);
        ffmodel.setInputFilepath(video._data);
        ffmodel.setInputFilename(video.title);
        ffmodel.setOutputDuration(video.duration);
        ffmodel.setOutputPath(AudioMp3EditorUtility.makeFilepath(AudioMp3EditorApplication.AUDIO_EXTRACTOR, video.title, ".mp3"));
        startActivity(new Intent(this, FfmpegActivity.class).putExtra("ff_model", ffmodel));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen and returns to whatever started it.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
