/*
 * Sets up the toolbar, but fills the ViewPager with six fragment tabs and starts initQuickControls
 * only once READ_EXTERNAL_STORAGE is held. If the permission is missing, AudioMp3EditorPermission
 * requests it. The result arrives in onRequestPermissionsResult and is passed back, so
 * permissionReadstorageCallback either loads the tabs or closes the screen. The search menu item
 * opens AudioSearchActivity.
 */
package com.bravivio.mp3alleditor.ui;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bravivio.mp3alleditor.R;
import com.bravivio.mp3alleditor.fragment.AlbumSegment;
import com.bravivio.mp3alleditor.fragment.ArtistSegment;
import com.bravivio.mp3alleditor.fragment.AudioSegment;
import com.bravivio.mp3alleditor.fragment.FolderAudioSegment;
import com.bravivio.mp3alleditor.fragment.GeneresSegment;
import com.bravivio.mp3alleditor.fragment.PlaylistAudioSegment;
import com.bravivio.mp3alleditor.permissions.AudioMp3EditorPermission;
import com.bravivio.mp3alleditor.permissions.PermissionCallback;
import com.bravivio.mp3alleditor.utils.AudioMp3EditorUtility;
import com.google.android.material.tabs.TabLayout;

/**
 * The music library: songs, albums, artists, folders, genres and playlists tabs, with the mini
 * player below them. The tabs load only once storage can be read.
 */
public class AudioPlayerActvity extends AudioParentActivity {
    /**
     * Tab titles in page order. getItem must return the fragments in this same order, and the
     * array's length sets how many pages exist.
     */
    private static final int[] TITLES = {R.string.tab_songs, R.string.tab_albums, R.string.tab_artists,
            R.string.tab_folders, R.string.tab_genres, R.string.tab_playlists};

    private ViewPager viewPager;

    /**
     * Runs after the permission request: a grant loads the tabs, and a refusal closes the library,
     * which has nothing to show without storage access.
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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_player);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.home_music_player);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        AudioMp3EditorUtility.changeToolbarFont(this, toolbar);
        viewPager = findViewById(R.id.viewpager);
        // If the permission is already held, the tabs load at once; otherwise loading waits for
        // the callback.
        if (AudioMp3EditorPermission.checkAppPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            loadEverything();
        } else {
            AudioMp3EditorPermission.askForPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE, permissionReadstorageCallback);
        }
    }

    private void loadEverything() {
        // FragmentPagerAdapter calls getItem only when a page's fragment does not yet exist, so
        // each case creates a new instance.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        return new AudioSegment();
                    case 1:
                        return new AlbumSegment();
                    case 2:
                        return new ArtistSegment();
                    case 3:
                        return new FolderAudioSegment();
                    case 4:
                        return new GeneresSegment();
                    // Position 5, the last title, falls to the default and shows playlists.
                    default:
                        return new PlaylistAudioSegment();
                }
            }

            @Override
            public int getCount() {
                return TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(TITLES[position]);
            }
        });
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(viewPager);
        // Runs only after the adapter is set, so it also waits for the read permission. The
        // TabLayout just above takes its labels from getPageTitle.
        new initQuickControls().execute();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Hands the result to the permission helper, and this is what triggers
        // permissionReadstorageCallback.
        AudioMp3EditorPermission.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.music_player, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up closes the library instead of navigating to a parent screen.
            finish();
            return true;
        } else if (item.getItemId() == R.id.menu_search) {
            startActivity(new Intent(this, AudioSearchActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
