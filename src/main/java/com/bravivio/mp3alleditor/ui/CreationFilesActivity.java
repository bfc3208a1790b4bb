/*
 * Shows the app's saved output files in a tabbed pager, with one tab per editing tool, each backed
 * by a SavedFileFragment built for that tool's constant. onCreate sets up the toolbar and an
 * optional banner ad. On Marshmallow and later it then asks for read and write storage permission
 * before building the pager; on earlier versions it builds the pager at once. loadEverything is
 * the only place the pager, its tab font and the adapter are set up, so no pager state exists
 * until it runs. Permission results are handed to AudioMp3EditorPermission, and the banner follows
 * the activity's pause, resume and destroy lifecycle.
 */
package com.bravivio.mp3alleditor.ui;

import android.Manifest;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerTabStrip;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdView;
import com.bravivio.mp3alleditor.AudioMp3EditorApplication;
import com.bravivio.mp3alleditor.R;
import com.bravivio.mp3alleditor.fragment.SavedFileFragment;
import com.bravivio.mp3alleditor.listeners.Menuclick;
import com.bravivio.mp3alleditor.permissions.AudioMp3EditorPermission;
import com.bravivio.mp3alleditor.permissions.PermissionCallback;
import com.bravivio.mp3alleditor.utils.AudioMp3EditorUtility;

public class CreationFilesActivity extends AudioParentActivity implements Menuclick {
    private PagerAdapetr adapter;
    private PagerTabStrip pagerstrip;
    private ViewPager viewPager;
    private Toolbar toolbar;
    private LinearLayout SavedFileFirstAdLayout;
    private AdView adView;

    /**
     * Passed to askForPermission. A grant runs the same load path used when both permissions were
     * already held. A refusal closes the activity, so the screen is never left without its pager.
     */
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

    private void checkPermissionAndThenLoad() {
        // The prompt is skipped only when both permissions are already granted. If either one is
        // missing, both are requested together in one call.
        if (AudioMp3EditorPermission.checkAppPermission(Manifest.permission.READ_EXTERNAL_STORAGE) && AudioMp3EditorPermission.checkAppPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE))
            loadEverything();
        else {
            AudioMp3EditorPermission.askForPermission(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionReadstorageCallback);
        }

    }


    private void loadEverything() {
        viewPager = findViewById(R.id.MusicViewPager);
        pagerstrip = findViewById(R.id.strip);
        // The asset font is applied only to the strip's direct TextView children, which are the
        // tab titles. Any other child view is left unchanged.
        Typeface tp_default = Typeface.createFromAsset(getAssets(), "default.ttf");
        for (int i = 0; i < pagerstrip.getChildCount(); i++) {
            View nextChild = pagerstrip.getChildAt(i);
            if (nextChild instanceof TextView) {
                TextView textViewToConvert = (TextView) nextChild;
                textViewToConvert.setTypeface(tp_default);
            }
        }
        // The adapter is built with the support fragment manager, which keeps and restores the
        // nine tab fragments.
        adapter = new PagerAdapetr(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        // With nine tabs and a limit of 7, up to seven pages on each side of the current one stay
        // alive. For example, from tab 0 the pages 0 to 7 are kept and only tab 8 is recreated
        // when reached.
        viewPager.setOffscreenPageLimit(7);
        // The parent's quick-controls task starts only after the pager exists, on both the granted
        // and the direct load paths.
        new AudioParentActivity.initQuickControls().execute();

    }

    @Override
    public void clickOnmenu(String isMenuname) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The full-screen ad is requested before the layout is inflated.
        AudioMp3EditorApplication.ShowFullScreenAdd();
        setContentView(R.layout.activity_mycreation);
        SavedFileFirstAdLayout = findViewById(R.id.SavedFileFirstAdLayout);
        toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle(getResources().getString(R.string.audio_saved_files));
            setSupportActionBar(toolbar);
            AudioMp3EditorUtility.changeToolbarFont(this, toolbar);
            toolbar.setNavigationIcon(R.drawable.ic_backdefault);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    onBackPressed();
                }
            });
        }

        // The banner is created only when a network is available. Otherwise adView stays null,
        // which is why onPause, onResume and onDestroy check it first.
        if (AudioMp3EditorApplication.isNetworkAvailable(this)) {
            adView = AudioMp3EditorApplication.GetSmartBannerView(this);
            if (adView != null) {
                SavedFileFirstAdLayout.addView(adView);
            }
        }

        if (AudioMp3EditorUtility.isMarshmallow()) {
            checkPermissionAndThenLoad();
        } else {
            loadEverything();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adView != null)
            adView.destroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adView != null)
            adView.pause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwarded so the permission helper can match the request and invoke
        // permissionReadstorageCallback.
        AudioMp3EditorPermission.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null)
            adView.resume();
    }

    public class PagerAdapetr extends FragmentPagerAdapter {
        Context context;

        /**
         * The index order must match the switch in getItem. For example, title 0 (trimmed) pairs
         * with AUDIO_CUTTER and title 8 with AUDIO_VOLUME. getCount uses this array's length, so a
         * new title also needs a new case.
         */
        private String[] tabtitles = new String[]{getResources().getString(R.string.trimed_song), getResources().getString(R.string.mixed_song), getResources().getString(R.string.merge_song), getResources().getString(R.string.record_song), getResources().getString(R.string.audio_extracted_song), getResources().getString(R.string.converted_song), getResources().getString(R.string.omitted_song), getResources().getString(R.string.splitted_song), getResources().getString(R.string.audio_volume),};

        public PagerAdapetr(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return tabtitles.length;
        }

        @Override
        public Fragment getItem(int position) {

            // Stays null for any position without a case. getCount limits positions to 0 through
            // 8, which the switch fully covers.
            Fragment mFragment = null;

            switch (position) {

                case 0:
                    mFragment = SavedFileFragment.newInstance(AudioMp3EditorApplication.AUDIO_CUTTER);
                    break;

                case 1:
                    mFragment = SavedFileFragment.newInstance(AudioMp3EditorApplication.AUDIO_MIXER);
                    break;

                case 2:
                    mFragment = SavedFileFragment.newInstance(AudioMp3EditorApplication.AUDIO_MERGER);
                    break;

                case 3:
                    mFragment = SavedFileFragment.newInstance(AudioMp3EditorApplication.AUDIO_RECORDER);
                    break;
                case 4:
                    mFragment = SavedFileFragment.newInstance(AudioMp3EditorApplication.AUDIO_EXTRACTOR);
                    break;
                case 5:
                    mFragment = SavedFileFragment.newInstance(AudioMp3EditorApplication.AUDIO_CONVERTER);
                    break;

                case 6:
                    mFragment = SavedFileFragment.newInstance(AudioMp3EditorApplication.AUDIO_OMITTER);
                    break;
                case 7:
                    mFragment = SavedFileFragment.newInstance(AudioMp3EditorApplication.AUDIO_SPLITTER);
                    break;
                case 8:
                    mFragment = SavedFileFragment.newInstance(AudioMp3EditorApplication.AUDIO_VOLUME);
                    break;
            }

            return mFragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The position indexes tabtitles directly, so it shares getCount's range and stays in
            // step with the fragment order.
            return tabtitles[position];
        }

    }
}
