/*
 * Shows the songs in one folder, whose path and display name arrive as intent extras. onCreate
 * sets up the toolbar, the fast-scroll list and an optional banner ad, then goes through
 * permissionmethod. On Marshmallow and later the read-storage permission must be held before
 * loadEverything runs; a refusal closes the screen. loadEverything reads the extras, titles the
 * toolbar and starts the song-loading task, which builds the adapter in the background and
 * attaches it on the main thread. The adapter is refreshed on metadata changes, and the ad follows
 * the activity's pause, resume and destroy lifecycle.
 */
package com.bravivio.mp3alleditor.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.android.gms.ads.AdView;
import com.bravivio.mp3alleditor.AudioMp3EditorApplication;
import com.bravivio.mp3alleditor.R;
import com.bravivio.mp3alleditor.adapter.AllAudioAdapter;
import com.bravivio.mp3alleditor.musicdataloaders.SongLoader;
import com.bravivio.mp3alleditor.permissions.AudioMp3EditorPermission;
import com.bravivio.mp3alleditor.permissions.PermissionCallback;
import com.bravivio.mp3alleditor.utils.AudioMp3EditorUtility;
import com.bravivio.mp3alleditor.utils.DividerDecoration;
import com.bravivio.mp3alleditor.view.BackgroundDecoration;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

public class AudioDirDetailActivity extends AudioParentActivity {
    private FastScrollRecyclerView list;
    private Toolbar toolbar;
    private AllAudioAdapter allAudioAdapter;

    private String FOLDER_NAME;
    private String FOLDER_PATH ;
    public static final String FOLDER_EXTRA_PATH = "folder_path";
    public static final String FOLDER_EXTRA_NAME = "folder_name";

    /**
     * Passed to askForPermission: a grant continues into loading, a refusal finishes the activity
     * because the folder cannot be read.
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
     * Loads at once if read-storage is already granted; otherwise the next step is left to
     * permissionReadstorageCallback.
     */
    private void checkPermissionAndThenLoad() {
        if (AudioMp3EditorPermission.checkAppPermission(Manifest.permission.READ_EXTERNAL_STORAGE))
        {
            loadEverything();
        } else
        {
            //Ask for permissions
            AudioMp3EditorPermission.askForPermission(AudioDirDetailActivity.this,Manifest.permission.READ_EXTERNAL_STORAGE,permissionReadstorageCallback);
        }

    }

    /**
     * FOLDER_PATH must be assigned here before loadSongs starts, because doInBackground reads it.
     */
    private void loadEverything()
    {

        FOLDER_PATH = getIntent().getExtras().getString(FOLDER_EXTRA_PATH);
        FOLDER_NAME = getIntent().getExtras().getString(FOLDER_EXTRA_NAME);

        // toolbar was found in onCreate, which always runs before this method.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(FOLDER_NAME);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }

        }

        new initQuickControls().execute();
        // The empty string argument is never read by doInBackground.
        new loadSongs().execute("");
    }

    @SuppressLint("StaticFieldLeak")
    private class loadSongs extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {
            allAudioAdapter = new AllAudioAdapter(AudioDirDetailActivity.this, SongLoader.getSongListInFolder(AudioDirDetailActivity.this,FOLDER_PATH),false,false,false);
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            list.setAdapter(allAudioAdapter);

        }
    }

    /**
     * Runtime permission checks apply only from Marshmallow on; older versions grant permissions
     * at install time, so loading starts directly.
     */
    private void permissionmethod(){
        if (AudioMp3EditorUtility.isMarshmallow())
        {
            checkPermissionAndThenLoad();
        } else
        {
            loadEverything();
        }
    }

    private LinearLayout BannerAdFirstAdLayout;
    private AdView adview;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_artistdetails);
        toolbar = findViewById(R.id.toolbar);
        AudioMp3EditorUtility.changeToolbarFont(this, toolbar);
        list = findViewById(R.id.list);
        list.setPopupTextColor(getResources().getColor(R.color.listdivider));
        list.addItemDecoration(new BackgroundDecoration(0));
        list.addItemDecoration(new DividerDecoration(AudioDirDetailActivity.this));
        LinearLayoutManager linear = new LinearLayoutManager(this);
        linear.setOrientation(LinearLayoutManager.VERTICAL);
        list.setLayoutManager(linear);

        BannerAdFirstAdLayout = findViewById(R.id.BannerAdLayout);
        // The banner is only requested when a network is available, and it is added only if
        // GetSmartBannerView returned one; otherwise BannerAdFirstAdLayout stays empty.
        if (AudioMp3EditorApplication.isNetworkAvailable(this) )
        {
            adview = AudioMp3EditorApplication.GetSmartBannerView(this);
            if (adview != null) {
                BannerAdFirstAdLayout.addView(adview);
            }
        }
        list.setPopupBgColor(getResources().getColor(R.color.colorPrimary));
        list.setThumbColor(getResources().getColor(R.color.colorPrimaryDark));
        // Called last so the list and toolbar are configured before loading fills them.
        permissionmethod();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // adview stays null when there was no network or no banner, hence the same guard here, in
        // onPause and in onResume.
        if (adview != null) {
            adview.destroy();
        }
    }
    @Override
    public void onMetaChanged() {
        super.onMetaChanged();
        // allAudioAdapter is null until loadSongs has built it; once it exists, a metadata change
        // redraws every row.
        if(allAudioAdapter!=null) {
            allAudioAdapter.notifyDataSetChanged();
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home button enabled in loadEverything acts as back and closes this screen.
        if (id == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
    @Override
    public void onPause() {
        super.onPause();

        if(adview!=null)
        {
            adview.pause();
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Passes the result on to the permission helper so it can answer the request made in
        // checkPermissionAndThenLoad.
        AudioMp3EditorPermission.onRequestPermissionsResult(requestCode,permissions,grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        if(adview!=null)
        {
            adview.resume();
        }
    }

}
