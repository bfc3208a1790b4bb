/*
 * Shows the songs of one genre in a fast-scroll list, under a toolbar titled with the genre name
 * and above an optional banner ad. onCreate sets up the list and the ad, then permissionmethod
 * decides whether storage permission must be asked first. Once permission is granted, or on older
 * platforms, loaddata reads the genre from the launching intent, sets up the action bar and starts
 * two background tasks. loadSongs builds the song adapter off the main thread and attaches it
 * afterwards. The ad view is paused, resumed and destroyed along with the activity.
 */
package com.bravivio.mp3alleditor.ui;

import android.Manifest;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.android.gms.ads.AdView;
import com.bravivio.mp3alleditor.AudioMp3EditorApplication;
import com.bravivio.mp3alleditor.R;
import com.bravivio.mp3alleditor.adapter.AllAudioAdapter;
import com.bravivio.mp3alleditor.musicdataloaders.GenreSongLoader;
import com.bravivio.mp3alleditor.permissions.AudioMp3EditorPermission;
import com.bravivio.mp3alleditor.permissions.PermissionCallback;
import com.bravivio.mp3alleditor.utils.AudioMp3EditorUtility;
import com.bravivio.mp3alleditor.utils.DividerDecoration;
import com.bravivio.mp3alleditor.view.BackgroundDecoration;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

public class GenreDetailActivity extends AudioParentActivity {
    /**
     * Intent extra keys the launching code must use; loaddata reads the id with getInt, so it has
     * to be stored as an int.
     */
    public static final String GENRE_EXTRA_ID = "artist_id";
    public static final String GENRE_EXTRA_NAME = "artist_name";
    /**
     * Set in loaddata before loadSongs starts, and read by that task's background thread.
     */
    private int GENRE_ID;
    private String GENRE_NAME;
    private Toolbar toolbar;
    private FastScrollRecyclerView list;
    /**
     * Stays null until loadSongs' doInBackground finishes, which is why onMetaChanged checks it.
     */
    private AllAudioAdapter allAudioAdapter;
    /**
     * Null when there is no network or no banner could be created, so every lifecycle method
     * checks it first.
     */
    private AdView adview;
    private LinearLayout BannerAdFirstAdLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_artistdetails);
        toolbar = findViewById(R.id.toolbar);
        AudioMp3EditorUtility.changeToolbarFont(this, toolbar);
        list = findViewById(R.id.list);
        list.setPopupTextColor(getResources().getColor(R.color.listdivider));
        list.addItemDecoration(new BackgroundDecoration(0));
        list.addItemDecoration(new DividerDecoration(this));

        BannerAdFirstAdLayout = findViewById(R.id.BannerAdLayout);

        if (AudioMp3EditorApplication.isNetworkAvailable(this)) {
            adview = AudioMp3EditorApplication.GetSmartBannerView(this);

            if (adview != null) {
                BannerAdFirstAdLayout.addView(adview);
            }
        }
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        list.setLayoutManager(linearLayoutManager);
        list.setPopupBgColor(getResources().getColor(R.color.colorPrimary));
        list.setThumbColor(getResources().getColor(R.color.colorPrimaryDark));
        // Runs last, so the list already has its layout manager and styling before any data load
        // can begin.
        permissionmethod();
    }

    /**
     * Called when the permission prompt is answered: a grant starts loading, and a refusal closes
     * the screen because the songs cannot be read.
     */
    final PermissionCallback permissionReadstorageCallback = new PermissionCallback() {
        @Override
        public void permissionGranted() {
            loaddata();
        }

        @Override
        public void permissionRefused() {
            finish();
        }
    };

    /*checks the Read storage Permission */
    private void checkPermissionAndThenLoad() {
        // If the permission is already held, data loads at once with no prompt.
        if (AudioMp3EditorPermission.checkAppPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            loaddata();
        } else {
            AudioMp3EditorPermission.askForPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE, permissionReadstorageCallback);
        }
    }

    private void loaddata() {
        // The launching intent must carry extras; a missing id key yields 0 from getInt.
        GENRE_ID = getIntent().getExtras().getInt(GENRE_EXTRA_ID);
        GENRE_NAME = getIntent().getExtras().getString(GENRE_EXTRA_NAME);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(GENRE_NAME);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }
        }
        new initQuickControls().execute();
        // The string argument is ignored by doInBackground.
        new loadSongs().execute("");
    }

    private void permissionmethod() {
        // Before Marshmallow, storage permission needs no runtime request, so loading starts
        // directly.
        if (AudioMp3EditorUtility.isMarshmallow()) {
            checkPermissionAndThenLoad();
        } else {
            loaddata();
        }
    }

    @Override
    public void onMetaChanged() {
        super.onMetaChanged();
        // Before loadSongs finishes there is no adapter, so there is nothing to refresh yet.
        if (allAudioAdapter != null)
            allAudioAdapter.notifyDataSetChanged();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Passes the result on so the permission helper can act on the request made in
        // askForPermission.
        AudioMp3EditorPermission.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adview != null) {
            adview.destroy();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (adview != null) {
            adview.pause();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        if (adview != null) {
            adview.resume();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // The up arrow enabled in loaddata simply closes this screen.
            case android.R.id.home:
                finish();
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private class loadSongs extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {
            // The genre query and adapter construction run on the background thread so the UI does
            // not stall.
            allAudioAdapter = new AllAudioAdapter(GenreDetailActivity.this, GenreSongLoader.getSongsForGenre(GenreDetailActivity.this, GENRE_ID), false, false, false);
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            // The adapter is attached here because onPostExecute runs on the main thread, where
            // views may be changed.
            list.setAdapter(allAudioAdapter);

        }
    }
}
