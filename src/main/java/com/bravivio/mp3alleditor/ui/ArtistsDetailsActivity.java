/*
 * Shows the songs of one artist, identified by an id and a name passed as launching-intent extras.
 * onCreate inflates the layout, styles the fast-scroll list, adds a banner ad when one is
 * available, and on Marshmallow and later requires read-storage permission before loading.
 * loadEverything first reads the extras and sets up the toolbar in setUpArtistDetails, then starts
 * the quick-controls task and loadSongs. loadSongs builds the adapter off the main thread and
 * attaches it in onPostExecute. Back and the toolbar's up arrow both just finish the activity.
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
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.bravivio.mp3alleditor.AudioMp3EditorApplication;
import com.bravivio.mp3alleditor.R;
import com.bravivio.mp3alleditor.adapter.AllAudioAdapter;
import com.bravivio.mp3alleditor.musicdataloaders.ArtistSongLoader;
import com.bravivio.mp3alleditor.permissions.AudioMp3EditorPermission;
import com.bravivio.mp3alleditor.permissions.PermissionCallback;
import com.bravivio.mp3alleditor.utils.AudioMp3EditorUtility;
import com.bravivio.mp3alleditor.utils.DividerDecoration;
import com.bravivio.mp3alleditor.view.BackgroundDecoration;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

public class ArtistsDetailsActivity extends AudioParentActivity {

    /**
     * Keys that callers must use: ARTIST_EXTRA_ID carries a long and ARTIST_EXTRA_NAME carries a
     * string.
     */
    public static final String ARTIST_EXTRA_ID = "artist_id";
    public static final String ARTIST_EXTRA_NAME = "artist_name";
    private FastScrollRecyclerView list;
    /**
     * Assigned in setUpArtistDetails, which runs before loadSongs starts, so the background query
     * sees the right id.
     */
    private long ARTIST_ID;
    private String ARTIST_NAME;
    /**
     * Null until loadSongs has run doInBackground; onMetaChanged checks it before refreshing.
     */
    private AllAudioAdapter allAudioAdapter;
    private Toolbar toolbar;

    private LinearLayout BannerAdFirstAdLayout;
    /**
     * Null without a network or when no banner is returned; every lifecycle use checks it.
     */
    private AdView adview;

    /**
     * A grant continues to loadEverything, and a refusal finishes the activity.
     */
    final PermissionCallback permissionReadstorageCallback = new PermissionCallback() {
        @Override
        public void permissionGranted() {
            loadEverything();
        }

        @Override
        public void permissionRefused() {
            finish();
        }
    };

    /**
     * Loads at once if read access is already held; otherwise the outcome arrives through
     * permissionReadstorageCallback.
     */
    private void checkPermissionAndThenLoad() {
        if (AudioMp3EditorPermission.checkAppPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            loadEverything();
        } else {
            AudioMp3EditorPermission.askForPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE, permissionReadstorageCallback);
        }
    }

    private void loadEverything() {
        // Must come before loadSongs, because it sets the ARTIST_ID that the task queries.
        setUpArtistDetails();
        new initQuickControls().execute();
        new loadSongs().execute("");
    }

    @Override
    public void onBackPressed() {
        // Finishes without the return-to-home behavior of the settings screen; the up arrow also
        // comes here.
        finish();
    }
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_artistdetails);
        toolbar = findViewById(R.id.toolbar);
        AudioMp3EditorUtility.changeToolbarFont(this,toolbar);
        list = findViewById(R.id.list);
        list.setPopupTextColor(getResources().getColor(R.color.listdivider));
        list.addItemDecoration(new BackgroundDecoration(0));
        list.addItemDecoration(new DividerDecoration(this));
        BannerAdFirstAdLayout = findViewById(R.id.BannerAdLayout);
        if(AudioMp3EditorApplication.isNetworkAvailable(ArtistsDetailsActivity.this)) {
            adview = AudioMp3EditorApplication.GetSmartBannerView(ArtistsDetailsActivity.this);
            if (adview != null) {
                BannerAdFirstAdLayout.addView(adview);
            }
        }
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(RecyclerView.VERTICAL);
        list.setLayoutManager(mLayoutManager);
        list.setPopupBgColor(getResources().getColor(R.color.colorPrimary));
        list.setThumbColor(getResources().getColor(R.color.colorPrimaryDark));
        // Runtime permission applies only from Marshmallow on; on older releases loading starts at
        // once. This runs last because loading uses the views set up above.
        if (AudioMp3EditorUtility.isMarshmallow()) {
            checkPermissionAndThenLoad();
        } else {
            loadEverything();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(adview!=null) {
            // Frees the banner's resources when the activity goes away.
            adview.destroy();
        }
    }

    @Override
    public void onMetaChanged() {
        // When playback metadata changes, redraws the rows; nothing happens while the songs are
        // still loading.
        super.onMetaChanged();
        if (allAudioAdapter != null)
            allAudioAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else {
            return super.onOptionsItemSelected((item));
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
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Passes the result on to AudioMp3EditorPermission, the helper that received
        // permissionReadstorageCallback in askForPermission.
        AudioMp3EditorPermission.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adview != null) {
            adview.resume();
        }
    }

    private void setUpArtistDetails() {
        // The launching intent must carry extras; getLong returns 0 when the id key is absent, and
        // getString returns null when the name is missing.
        ARTIST_ID = getIntent().getExtras().getLong(ARTIST_EXTRA_ID);
        ARTIST_NAME = getIntent().getExtras().getString(ARTIST_EXTRA_NAME);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(ARTIST_NAME);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }
        }
    }

    /**
     * Runs the artist query in doInBackground and attaches the result to the list in onPostExecute
     * on the main thread; "Executed" only marks completion.
     */
    private class loadSongs extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            // The flags here are false, true, false, whereas the album screen passes false, false,
            // true.
            allAudioAdapter = new AllAudioAdapter(ArtistsDetailsActivity.this, ArtistSongLoader.getSongsForArtist(ArtistsDetailsActivity.this, ARTIST_ID), false, true, false);
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            list.setAdapter(allAudioAdapter);
        }

        @Override
        protected void onPreExecute() {
        }
    }
}
