/*
 * Shows the audio recorder as a two-tab pager, with a recording page and a page of recorded songs,
 * plus a full-screen ad call and, when online, a banner. On Marshmallow and later it first checks
 * storage and audio permissions; on older systems it builds the pager at once through
 * loadEverything. The first page's fragment receives this activity through setrecorddata, and a
 * RecorderInterface registered with setInstance takes over back presses instead of the screen
 * closing. The banner view, when present, is paused, resumed and destroyed along with the
 * activity.
 */
package com.bravivio.mp3alleditor.ui;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdView;
import com.bravivio.mp3alleditor.AudioMp3EditorApplication;
import com.bravivio.mp3alleditor.R;
import com.bravivio.mp3alleditor.fragment.RecordNowAudioSegment;
import com.bravivio.mp3alleditor.fragment.RecordedInstantAudioSegment;
import com.bravivio.mp3alleditor.listeners.RecorderInterface;
import com.bravivio.mp3alleditor.permissions.AudioMp3EditorPermission;
import com.bravivio.mp3alleditor.permissions.PermissionCallback;
import com.bravivio.mp3alleditor.utils.AudioMp3EditorUtility;

public class AudioRecoderActivity extends AudioParentActivity {
    private Toolbar toolbar;
    ///////////////////ads view!!!!!!!!!!!!!!!!!!!!!!!!!!!!!
    private LinearLayout RecorderAdLayout;
    private AdView RecorderAdView;
    ////////////////////////////ads//////////
    private ViewPager viewPager;
    private PagerTabStrip pagerstrip;
    private PagerAdapetr adapter;
    /**
     * Null until set through setInstance; while non-null, every back press, including the toolbar
     * arrow, goes to its backpressmethod.
     */
    RecorderInterface instance;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AudioMp3EditorApplication.ShowFullScreenAdd();
        setContentView(R.layout.activity_recoder);
        //toolbar
        toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle(getResources().getString(R.string.audio_recoder));
            setSupportActionBar(toolbar);
            AudioMp3EditorUtility.changeToolbarFont(AudioRecoderActivity.this, toolbar);
            toolbar.setNavigationIcon(R.drawable.ic_backdefault);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
        RecorderAdLayout = findViewById(R.id.RecorderAdLayout);
        // The banner is added only when a network is reported and a view comes back; otherwise
        // RecorderAdView stays null and the lifecycle methods below skip it.
        if (AudioMp3EditorApplication.isNetworkAvailable(AudioRecoderActivity.this)) {
            RecorderAdView = AudioMp3EditorApplication.GetSmartBannerView(this);
            if (RecorderAdView != null)
                RecorderAdLayout.addView(RecorderAdView);
        }

        if (AudioMp3EditorUtility.isMarshmallow()) {
            checkPermissionAndThenLoad();
        } else {
            loadEverything();
        }
    }


    private void checkPermissionAndThenLoad() {
        if (AudioMp3EditorPermission.checkAppPermission(READ_EXTERNAL_STORAGE) &&
                AudioMp3EditorPermission.checkAppPermission(WRITE_EXTERNAL_STORAGE) &&
                AudioMp3EditorPermission.checkAppPermission(RECORD_AUDIO)) {
            loadEverything();
        } else {
            // loadEverything on the next line builds the pager without waiting for the user's
            // answer; if the callback reports a grant it runs again and sets a fresh adapter, and
            // a refusal finishes the activity.
            AudioMp3EditorPermission.askForPermission(AudioRecoderActivity.this,
                    new String[]{READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, RECORD_AUDIO},
                    permissionReadstorageCallback);
            loadEverything();
        }
    }

    private void loadEverything() {
        viewPager = findViewById(R.id.MusicViewPager);
        pagerstrip = findViewById(R.id.strip);
        Typeface tf = Typeface.createFromAsset(getAssets(), "default.ttf");
        // Sets the asset font on each TextView the tab strip holds at this moment; children of
        // other types are left alone.
        for (int i = 0; i < pagerstrip.getChildCount(); ++i) {
            View nextChild = pagerstrip.getChildAt(i);
            if (nextChild instanceof TextView) {
                TextView textViewToConvert = (TextView) nextChild;
                textViewToConvert.setTypeface(tf);
            }
        }
        adapter = new PagerAdapetr(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        // Keeps up to two pages on each side alive, so with two pages neither fragment is torn
        // down when the user swipes between them.
        viewPager.setOffscreenPageLimit(2);
    }

    public void setInstance(RecorderInterface instance) {
        this.instance = instance;
    }

    @Override
    public void onBackPressed() {
        // While an instance is registered, super is never called here, so leaving the screen
        // depends on what backpressmethod does.
        if (instance != null)
            instance.backpressmethod();
        else
            super.onBackPressed();

    }

    /**
     * Supplies the two fixed pages; FragmentPagerAdapter keeps the fragments it has made in the
     * fragment manager, so getItem runs for a position only when no fragment exists for it yet.
     */
    public class PagerAdapetr extends FragmentPagerAdapter {
        final int PAGE_COUNT = 2;
        Context context;
        /**
         * Built when the adapter is constructed, from the outer activity's resources; index 0
         * titles the recording page and index 1 the recorded-songs page.
         */
        private String tabtitles[] = new String[]{getResources().getString(R.string.record), getResources().getString(R.string.record_song)};

        public PagerAdapetr(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return PAGE_COUNT;
        }

        @Override
        public Fragment getItem(int position) {

            switch (position) {
                case 0:
                    RecordNowAudioSegment recordPage = new RecordNowAudioSegment();
                    // Only the record page is handed this activity; the recorded-songs page is
                    // created bare.
                    recordPage.setrecorddata(AudioRecoderActivity.this);
                    return recordPage;

                case 1:

                    return new RecordedInstantAudioSegment();
            }
            // Not reached while getCount returns 2.
            return null;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabtitles[position];
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (RecorderAdView != null) {
            RecorderAdView.resume();

        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (RecorderAdView != null) {
            RecorderAdView.pause();

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destroy an AdView before destroying the Activity
        if (RecorderAdView != null) {
            RecorderAdView.destroy();
        }

    }

    private final PermissionCallback permissionReadstorageCallback = new PermissionCallback() {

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
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        AudioMp3EditorPermission.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
