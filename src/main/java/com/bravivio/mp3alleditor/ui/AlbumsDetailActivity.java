/*
 * Shows the songs of one album, identified by an id and a name passed as launching-intent extras.
 * onCreate inflates the layout, adds a banner ad when one is available, styles the fast-scroll
 * list, and then permissionmethod gates loading on read-storage access. loadEverything reads the
 * extras, titles the toolbar, loads the album art into the backdrop with Glide, and starts two
 * AsyncTasks. loadLocalSongs builds the adapter in the background and attaches it to the list in
 * onPostExecute. After that, onMetaChanged can refresh the rows, and the ad view follows the
 * activity's pause, resume and destroy calls.
 */
package com.bravivio.mp3alleditor.ui;

import android.Manifest;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdView;
import com.bravivio.mp3alleditor.AudioMp3EditorApplication;
import com.bravivio.mp3alleditor.R;
import com.bravivio.mp3alleditor.adapter.AllAudioAdapter;
import com.bravivio.mp3alleditor.musicdataloaders.AlbumSongLoader;
import com.bravivio.mp3alleditor.permissions.AudioMp3EditorPermission;
import com.bravivio.mp3alleditor.permissions.PermissionCallback;
import com.bravivio.mp3alleditor.utils.AudioMp3EditorUtility;
import com.bravivio.mp3alleditor.utils.DividerDecoration;
import com.bravivio.mp3alleditor.view.BackgroundDecoration;
import com.bravivio.mp3alleditor.view.SquareImageViewH;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

public class AlbumsDetailActivity  extends AudioParentActivity {
    

    /**
     * Keys that callers must use when starting this screen: ALBUM_EXTRA_ID carries a long and
     * ALBUM_EXTRA_NAME carries a string.
     */
    public static final String ALBUM_EXTRA_ID = "album_id";
    public static final String ALBUM_EXTRA_NAME = "album_name";
    /**
     * Set only by loadEverything; the album art URI and the background song query both read
     * ALBUM_ID, so it is assigned before either starts.
     */
    private long ALBUM_ID;
    private String ALBUM_NAME;

    /**
     * Stays null until loadLocalSongs finishes doInBackground, which is why onMetaChanged checks
     * it first.
     */
    private AllAudioAdapter allAudioAdapter;
    private FastScrollRecyclerView list;
    private SquareImageViewH backdrop;
    private Toolbar toolbar;

    /**
     * Null when there is no network or the factory returns no banner; every lifecycle method
     * checks it before use.
     */
    private AdView adview;
    private LinearLayout BannerAdFirstAdLayout;


    /**
     * Handler given to askForPermission: a grant continues to loadEverything, and a refusal
     * finishes the activity instead of leaving it empty.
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
     * If read access is already held it loads at once; otherwise the request's outcome arrives
     * later through permissionReadstorageCallback.
     */
    private void checkPermissionAndThenLoad() {
        if (AudioMp3EditorPermission.checkAppPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            loadEverything();
        } else {
            AudioMp3EditorPermission.askForPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE, permissionReadstorageCallback);
        }
    }

    private void loadEverything() {
        // The launching intent must carry extras; Bundle.getLong returns 0 when the id key is
        // absent, and getString returns null when the name is missing, which leaves the title
        // blank.
        ALBUM_ID = getIntent().getExtras().getLong(ALBUM_EXTRA_ID);
        ALBUM_NAME = getIntent().getExtras().getString(ALBUM_EXTRA_NAME);
        // setSupportActionBar must run before getSupportActionBar so that the title and up arrow
        // apply to this toolbar.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(ALBUM_NAME);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }
        }
        // Repeats the list styling from onCreate and installs a fresh vertical layout manager in
        // place of the one set there.
        list.setPopupTextColor(getResources().getColor(R.color.listdivider));
        // onCreate has added the decorations already; adding them again would double them.
        if (list.getItemDecorationCount() == 0) {
            list.addItemDecoration(new BackgroundDecoration(0));
            list.addItemDecoration(new DividerDecoration(this));
        }
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(RecyclerView.VERTICAL);
        list.setLayoutManager(mLayoutManager);
        list.setPopupBgColor(getResources().getColor(R.color.colorPrimary));
        list.setThumbColor(getResources().getColor(R.color.colorPrimaryDark));
        // Glide loads the album-art URI as a string; dontAnimate shows it without a fade, and art
        // that cannot be loaded is replaced by the placeholder drawable.
        Glide.with(this).load(AudioMp3EditorUtility.getAlbumArtUri(ALBUM_ID).toString()).dontAnimate().error(R.drawable.ic_placeholder).into(backdrop);
        new initQuickControls().execute();
        // The empty-string argument is ignored because doInBackground never reads params.
        new loadLocalSongs().execute("");
    }

    private void permissionmethod() {
        // Runtime permission checks only apply from Marshmallow on; on older releases storage
        // access is granted at install, so loading starts straight away.
        if (AudioMp3EditorUtility.isMarshmallow()) {
            checkPermissionAndThenLoad();
        } else {
            loadEverything();
        }
    }
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_albumdetail);
        toolbar = findViewById(R.id.toolbar);
        AudioMp3EditorUtility.changeToolbarFont(this,toolbar);
        BannerAdFirstAdLayout = findViewById(R.id.BannerAdLayout);
        if(AudioMp3EditorApplication.isNetworkAvailable(AlbumsDetailActivity.this)) {
            adview = AudioMp3EditorApplication.GetSmartBannerView(AlbumsDetailActivity.this);
            if (adview != null) {
                BannerAdFirstAdLayout.addView(adview);
            }
        }
        list = findViewById(R.id.list);
        backdrop = findViewById(R.id.backdrop);
        list.setPopupTextColor(getResources().getColor(R.color.listdivider));
        list.addItemDecoration(new BackgroundDecoration(0));
        list.addItemDecoration(new DividerDecoration(this));
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(RecyclerView.VERTICAL);
        list.setLayoutManager(mLayoutManager);
        list.setPopupBgColor(getResources().getColor(R.color.colorPrimary));
        list.setThumbColor(getResources().getColor(R.color.colorPrimaryDark));
        // Runs last because loadEverything uses the toolbar, list and backdrop that were looked up
        // above.
        permissionmethod();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(adview!=null) {
            adview.destroy();
        }
    }
    @Override
    public void onMetaChanged() {
        // When playback metadata changes, redraws the rows so they match; nothing happens while
        // the songs are still loading.
        super.onMetaChanged();
        if (allAudioAdapter != null)
            allAudioAdapter.notifyDataSetChanged();
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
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
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Passes the system's result on to AudioMp3EditorPermission, the same helper whose
        // askForPermission was given permissionReadstorageCallback.
        AudioMp3EditorPermission.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    @Override
    public void onResume() {
        super.onResume();
        if (adview != null) {
            adview.resume();
        }
    }
    /**
     * Queries the album's songs off the main thread in doInBackground, then attaches the adapter
     * in onPostExecute; the returned "Executed" only marks that the work is done.
     */
    private class loadLocalSongs extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            // The three boolean flags differ from the artist screen's, which passes false, true,
            // false.
            allAudioAdapter = new AllAudioAdapter(AlbumsDetailActivity.this, AlbumSongLoader.getSongsForAlbum(AlbumsDetailActivity.this, ALBUM_ID), false, false, true);
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            // onPostExecute runs on the main thread, where views may be changed.
            list.setAdapter(allAudioAdapter);
        }

        @Override
        protected void onPreExecute() {
        }
    }
}
