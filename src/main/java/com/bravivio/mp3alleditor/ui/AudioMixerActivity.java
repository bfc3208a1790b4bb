/*
 * Lets the user choose two audio tracks and hands them to a mixing preview screen. Tracks come
 * from a scrolling song list built by SongLoader, from a search screen or from a file picker, and
 * every route fills whichever of two slots has an empty label, the first slot before the second.
 * Each slot keeps its song in a one-element list and its title in a TextView. A shared list keeps
 * the picks in the order made and goes to AudioMixPreviewActivity once it holds two songs with
 * different ids. On devices that need runtime permissions the song list is built only after
 * storage access is granted, and most selection state lives in public static fields.
 */
package com.bravivio.mp3alleditor.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.android.gms.ads.AdView;
import com.google.android.material.snackbar.Snackbar;
import com.bravivio.mp3alleditor.AudioMp3EditorApplication;
import com.bravivio.mp3alleditor.R;
import com.bravivio.mp3alleditor.adapter.ChooseAudioAdapter;
import com.bravivio.mp3alleditor.listeners.SongClickInteface;
import com.bravivio.mp3alleditor.models.Song;
import com.bravivio.mp3alleditor.musicdataloaders.SongLoader;
import com.bravivio.mp3alleditor.permissions.AudioMp3EditorPermission;
import com.bravivio.mp3alleditor.permissions.PermissionCallback;
import com.bravivio.mp3alleditor.utils.AudioMp3EditorUtility;
import com.bravivio.mp3alleditor.utils.DividerDecoration;
import com.bravivio.mp3alleditor.view.BackgroundDecoration;
import com.nbsp.materialfilepicker.Mp3AllFilePicker;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Its own button clicks arrive through onClick, and song-row taps arrive through
 * onSongListitemClicked once SetAdapter registers it with the adapter.
 */
public class AudioMixerActivity extends AppCompatActivity implements View.OnClickListener, SongClickInteface {

    private Button AddMp3Layout, MergeLayout;
    /**
     * Slot labels; an empty text marks a slot as free, and every pick path tests song1 before
     * song2 to decide where a song goes.
     */
    public static TextView song1, song2;
    /**
     * Set in onCreate and cleared in onDestroy; refreshadapter does nothing while it is null.
     */
    public static Context context;
    private static FastScrollRecyclerView list;
    /**
     * Replaced whole by each load from SongLoader rather than changed in place.
     */
    public static List<Song> songlist = new ArrayList<>();
    private static ChooseAudioAdapter chooseAudioAdapter;
    private ImageView song1_cancel, song2_cancel;
    /**
     * MergeSongArrayList holds picks in the order made and never exceeds two, because every add is
     * guarded by a size check; FirstSong and SecondSong each hold at most one song, since they are
     * cleared before each add. All three are recreated in init.
     */
    public static ArrayList<Song> MergeSongArrayList, FirstSong, SecondSong;
    private Song song;
    private Toolbar toolbar;
    private AdView MixerAdView;
    private LinearLayout MixerFirstAdLayout, FirstSongLinearLayout, SecondSongLinearLayout;
    /**
     * Used only when permissions must be requested: a grant builds the song list, and a refusal
     * closes the screen.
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

    /**
     * Request code for the search screen's result, distinct from FILE_PICKER_REQUEST_CODE so
     * onActivityResult can tell the two sources apart.
     */
    private static final int SONG_SELECTION = 111;

    /**
     * Matched together with RESULT_OK in onActivityResult before the picked path is read.
     */
    public static final int FILE_PICKER_REQUEST_CODE = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AudioMp3EditorApplication.ShowFullScreenAdd();
        setContentView(R.layout.activity_audio_mixer);
        // Stored before init so refreshadapter finds a context once the adapter exists.
        context = this;

        toolbar = this.findViewById(R.id.toolbar);
        // Toolbar setup is skipped when the layout has none; the up button it enables is handled
        // as android.R.id.home in onOptionsItemSelected.
        if (toolbar != null) {
            toolbar.setTitle(getResources().getString(R.string.audio_mixer));
            this.setSupportActionBar(toolbar);
            if (this.getSupportActionBar() != null) {
                AudioMp3EditorUtility.changeToolbarFont(this, toolbar);
                this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                this.getSupportActionBar().setHomeButtonEnabled(true);
                this.getSupportActionBar().setDisplayShowHomeEnabled(true);
            }
        }
        // init must run first, since setFont and setOnclicks use the views it looks up.
        init();
        setFont();
        setOnclicks();
    }

    /**
     * Fades the layout from 30% to full opacity; with a repeat count of 3 the 200 ms pass plays
     * four times, about 800 ms in all, marking the slot that just changed.
     */
    private void PerformBlinkAnimation(LinearLayout linearLayout){

        Animation anim = new AlphaAnimation(0.3f, 1.0f);
        anim.setDuration(200); //You can manage the time of the blink with this parameter
        anim.setRepeatCount(3);
        linearLayout.startAnimation(anim);

    }

    /**
     * Loads only when both read and write storage permissions are held; otherwise it asks for both
     * together and leaves the outcome to permissionReadstorageCallback.
     */
    private void checkPermissionAndThenLoad() {
        if (AudioMp3EditorPermission.checkAppPermission(Manifest.permission.READ_EXTERNAL_STORAGE) &&
                AudioMp3EditorPermission.checkAppPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            loadEverything();
        } else {
            AudioMp3EditorPermission.askForPermission(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionReadstorageCallback);
        }
    }

    private void init() {
        AddMp3Layout = findViewById(R.id.AddAudiolayout);
        MergeLayout = findViewById(R.id.MergeAudioLayout);
        song1 = findViewById(R.id.song1);
        song2 = findViewById(R.id.song2);
        song1_cancel = findViewById(R.id.song1_cancel);
        song2_cancel = findViewById(R.id.song2_cancel);
        MixerFirstAdLayout = findViewById(R.id.MixerFirstAdLayout);
        FirstSongLinearLayout = findViewById(R.id.FirstSongLinearLayout);
        SecondSongLinearLayout = findViewById(R.id.SecondSongLinearLayout);

        // Fresh lists here discard any selection left in the static fields by an earlier instance
        // of this screen.
        MergeSongArrayList = new ArrayList<>();
        FirstSong = new ArrayList<>();
        SecondSong = new ArrayList<>();

        // The banner is added only when a network is reachable and the helper returns a view;
        // otherwise MixerAdView stays null, which the lifecycle methods check.
        if (AudioMp3EditorApplication.isNetworkAvailable(this)) {
            MixerAdView = AudioMp3EditorApplication.GetSmartBannerView(this);
            if (MixerAdView != null)
                MixerFirstAdLayout.addView(MixerAdView);
        }

        // Below Marshmallow, permissions are granted at install time, so the list loads straight
        // away.
        if (AudioMp3EditorUtility.isMarshmallow())
            checkPermissionAndThenLoad();
        else
            loadEverything();

    }

    private void openFilePicker() {

        // The pattern matches names ending in .mp3, .wav or .aac in any letter case, e.g.
        // track.MP3 but not track.mp3.txt; the chosen path returns to onActivityResult under
        // FILE_PICKER_REQUEST_CODE.
        new Mp3AllFilePicker()
                .withActivity(this)
                .withFilter(Pattern.compile(".*\\.(?i)(mp3|wav|aac)$"))
                .withRequestCode(FILE_PICKER_REQUEST_CODE)
                .withHiddenFiles(false)
                .withTitle(getString(R.string.app_name))
                .start();

    }

    //Reload all songs into the adapter

    public static void refreshadapter() {
        // Needs a stored context, and also needs SetAdapter to have created chooseAudioAdapter; it
        // reloads every song and swaps the new list into the existing adapter.
        if (AudioMixerActivity.context != null) {
            songlist = SongLoader.getAllSongs(AudioMixerActivity.context);
            // The cast requires the loaded list to be an ArrayList.
            chooseAudioAdapter.setUpdatedList((ArrayList<Song>) songlist);
        }
    }

    private void setFont() {
        AudioMp3EditorUtility.setFont(AddMp3Layout, "default.ttf");
        AudioMp3EditorUtility.setFont(MergeLayout, "default.ttf");
        AudioMp3EditorUtility.setFont(song1, "light.ttf");
        AudioMp3EditorUtility.setFont(song2, "light.ttf");
    }

    private void setOnclicks() {
        AddMp3Layout.setOnClickListener(this);
        MergeLayout.setOnClickListener(this);
        song1_cancel.setOnClickListener(this);
        song2_cancel.setOnClickListener(this);
    }

    /**
     * Builds a new adapter over the given list, replacing the static one, and registers this
     * activity for row taps.
     */
    public void SetAdapter(final List<Song> songlist) {

        chooseAudioAdapter = new ChooseAudioAdapter(this, songlist);
        list.setAdapter(chooseAudioAdapter);
        chooseAudioAdapter.setOnItemClickEvent(this);
    }

    /**
     * Runs once storage access is settled; each call adds another pair of item decorations to the
     * shared list view.
     */
    public void loadEverything() {
        list = findViewById(R.id.list);
        list.addItemDecoration(new BackgroundDecoration(0));
        list.addItemDecoration(new DividerDecoration(this));
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        list.setLayoutManager(layoutManager);
        list.setPopupBgColor(getResources().getColor(R.color.colorPrimary));
        list.setThumbColor(getResources().getColor(R.color.colorPrimaryDark));


        // Songs are read only after the list view is configured, and SetAdapter then binds them.
        songlist = SongLoader.getAllSongs(this);
        SetAdapter(songlist);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_tagedit, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // CLEAR_TOP brings back an existing HomeActivity in the task and finishes the
                // screens above it.
                startActivity(new Intent(this, HomeActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                return true;
            case R.id.search:
                // The search screen gets Tageditor under the key Extra, and its pick is read in
                // onActivityResult under SONG_SELECTION.
                startActivityForResult(new Intent(this, AudioSearchActivity.class).putExtra("Extra", "Tageditor"), SONG_SELECTION);
                return true;
            case R.id.refresh:
                // Nothing in this class reloads the list when the scanner closes; refreshadapter
                // is the static entry point for a reload.
                startActivity(new Intent(this, AudioScannerActivity.class));
                return true;
            case R.id.folder:
                openFilePicker();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onBackPressed() {

        // Only the merged list is cleared here; the labels and slot lists keep their values, and
        // navigation is done by launching HomeActivity instead of calling super.
        MergeSongArrayList.clear();
        startActivity(new Intent(AudioMixerActivity.this, HomeActivity.class)
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            // Resets both labels and all three lists so a new pair can be chosen.
            case R.id.AddAudiolayout:

                song1.setText(null);
                song2.setText(null);
                if (MergeSongArrayList != null)
                    MergeSongArrayList.clear();
                if (FirstSong != null)
                    FirstSong.clear();
                if (SecondSong != null)
                    SecondSong.clear();


                break;

            case R.id.MergeAudioLayout:

                // Merging needs two picks; with fewer, a snackbar states the minimum.
                if (MergeSongArrayList.size() >= 2) {

                    // Sameness is judged by Song.id of the first two picks, so one song placed in
                    // both slots is refused.
                    int value = MergeSongArrayList.get(0).id;
                    int compareValue = MergeSongArrayList.get(1).id;

                    if (value == compareValue) {
                        showSnackbar(getResources().getString(R.string.same_songs));
                    } else {

                        Intent intent = new Intent(AudioMixerActivity.this, AudioMixPreviewActivity.class);
                        // Picks travel under MixerList in pick order, not slot order: with A in
                        // slot 1 and B in slot 2, cancelling slot 1 and then choosing C gives [B,
                        // C], so the slot-1 song comes second.
                        intent.putParcelableArrayListExtra("MixerList", MergeSongArrayList);
                        startActivity(intent);
                        // The selection is cleared after the preview is launched, so returning
                        // here starts with empty slots.
                        song1.setText(null);
                        song2.setText(null);
                        if (MergeSongArrayList != null)
                            MergeSongArrayList.clear();
                        if (FirstSong != null)
                            FirstSong.clear();
                        if (SecondSong != null)
                            SecondSong.clear();

                    }
                } else

                    showSnackbar(getResources().getString(R.string.min_songs_mixer));

                break;

            // Removes the slot-1 song from the merged list by id and frees the slot, e.g. [A, B]
            // with A in slot 1 becomes [B]; a tap on an empty slot does nothing.
            case R.id.song1_cancel:

                if (FirstSong.size() != 0) {


                    if (FirstSong != null) {

                        if (MergeSongArrayList != null) {

                            for (int i = 0; i < MergeSongArrayList.size(); i++) {

                                if (MergeSongArrayList.get(i).id == FirstSong.get(0).id) {

                                    MergeSongArrayList.remove(i);
                                }

                            }
                        }

                        FirstSong.clear();
                    }

                    // Emptying the label is what frees slot 1 for the next pick, since pick paths
                    // test the text rather than FirstSong.
                    song1.setText(null);

                    PerformBlinkAnimation(FirstSongLinearLayout);

                }

                break;

            // Same steps as the slot-1 case, applied to the second slot.
            case R.id.song2_cancel:

                if (SecondSong.size() != 0) {

                    if (SecondSong != null) {

                        if (MergeSongArrayList != null) {

                            for (int i = 0; i < MergeSongArrayList.size(); i++) {

                                if (MergeSongArrayList.get(i).id == SecondSong.get(0).id) {

                                    MergeSongArrayList.remove(i);
                                }

                            }
                        }

                        SecondSong.clear();

                    }

                    song2.setText(null);

                    PerformBlinkAnimation(SecondSongLinearLayout);
                }

                break;


        }

    }

    //show snackbar with given string
    private void showSnackbar(String text) {
        // Anchored to the merge button, from which Snackbar finds a parent to show in; the
        // background is forced to white.
        Snackbar snackbar = Snackbar.make(MergeLayout, text, Snackbar.LENGTH_SHORT);
        View snackbarView = snackbar.getView();
        snackbarView.setBackgroundColor(Color.WHITE);
        snackbar.show();
    }

    @Override
    public void onSongListitemClicked(Song song, int position) {

        // Two held picks refuse any more; otherwise the song fills the first slot whose label is
        // empty. The last branch covers both labels filled while fewer than two picks are held, as
        // after a back press, which clears only the merged list.
        if (MergeSongArrayList.size() >= 2)
            Toast.makeText(this, getResources().getString(R.string.max_require), Toast.LENGTH_LONG).show();
        else {

            String first = song1.getText().toString();
            String second = song2.getText().toString();


            if (first.isEmpty()) {
                // Clearing before adding keeps the slot list at one song.
                FirstSong.clear();

                try {
                    FirstSong.add(song);
                    
                    if (MergeSongArrayList != null)
                        MergeSongArrayList.add(song);

                    AudioMixerActivity.song1.setText(song.title);

                } catch (IndexOutOfBoundsException ignored) {

                }

                PerformBlinkAnimation(FirstSongLinearLayout);


            } else if (second.isEmpty()) {

                SecondSong.clear();

                try {

                    SecondSong.add(song);
                    
                    if (MergeSongArrayList != null)
                        MergeSongArrayList.add(song);

                    AudioMixerActivity.song2.setText(song.title);
                } catch (IndexOutOfBoundsException ignored) {

                }

                PerformBlinkAnimation(SecondSongLinearLayout);


            } else

                Toast.makeText(this, getResources().getString(R.string.max_audio_error), Toast.LENGTH_LONG).show();


        }


    }
      
    /**
     * Applies the same slot-filling rules as row taps to results from the file picker and the
     * search screen; the two request codes differ, so at most one block acts, and any exception is
     * caught and dropped without a message.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent mIntent) {      

        try {



            if (requestCode == FILE_PICKER_REQUEST_CODE && resultCode == RESULT_OK) {
                // The picker reports the chosen file under result_file_path, and SongLoader turns
                // that path into a Song.
                String filePath = mIntent.getStringExtra("result_file_path");

                if (filePath != null) {
                    Log.d("Path: ", filePath);

                    Song picked = SongLoader.getSongFromPath(filePath, this);

                    // The two-pick limit is checked before either slot is examined.
                    if (MergeSongArrayList.size() >= 2)
                        Toast.makeText(AudioMixerActivity.this, getResources().getString(R.string.max_require), Toast.LENGTH_LONG).show();
                    else {

                        String first = song1.getText().toString();
                        String second = song2.getText().toString();


                        if (first.isEmpty()) {
                            FirstSong.clear();

                            FirstSong.add(picked);

                            if (MergeSongArrayList != null)
                                MergeSongArrayList.add(picked);

                            AudioMixerActivity.song1.setText(picked.title);

                            PerformBlinkAnimation(FirstSongLinearLayout);


                        } else if (second.isEmpty()) {

                            SecondSong.clear();

                            SecondSong.add(picked);

                            if (MergeSongArrayList != null)
                                MergeSongArrayList.add(picked);
                            AudioMixerActivity.song2.setText(picked.title);

                            PerformBlinkAnimation(SecondSongLinearLayout);

                        } else
                            Toast.makeText(AudioMixerActivity.this, getResources().getString(R.string.max_audio_error), Toast.LENGTH_LONG).show();

                    }


                }


            }


            if (requestCode == SONG_SELECTION && resultCode == RESULT_OK) {

                if (mIntent != null) {
                    // The search screen returns its pick as a parcelable under the key Song.
                    Song picked = mIntent.getParcelableExtra("Song");


                    if (MergeSongArrayList.size() >= 2)
                        Toast.makeText(AudioMixerActivity.this, getResources().getString(R.string.max_require), Toast.LENGTH_LONG).show();
                    else {

                        String first = song1.getText().toString();
                        String second = song2.getText().toString();


                        if (first.isEmpty()) {
                            FirstSong.clear();

                            FirstSong.add(picked);

                            if (MergeSongArrayList != null)
                                MergeSongArrayList.add(picked);

                            AudioMixerActivity.song1.setText(picked.title);

                            PerformBlinkAnimation(FirstSongLinearLayout);


                        } else if (second.isEmpty()) {

                            SecondSong.clear();

                            SecondSong.add(picked);

                            if (MergeSongArrayList != null)
                                MergeSongArrayList.add(picked);
                            AudioMixerActivity.song2.setText(picked.title);

                            PerformBlinkAnimation(SecondSongLinearLayout);

                        } else
                            Toast.makeText(AudioMixerActivity.this, getResources().getString(R.string.max_audio_error), Toast.LENGTH_LONG).show();

                    }

                }
            }
        } catch (Exception ignored) {

        }
    }







    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Forwards to the same helper that askForPermission used; this class never calls
        // permissionReadstorageCallback itself, so loading after a prompt depends on this
        // forwarding.
        AudioMp3EditorPermission.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // MixerAdView is null when no banner was added, so this and the pause and resume calls
        // each check it first.
        if (MixerAdView != null) {
            MixerAdView.destroy();
        }
        // A later mixer may have stored its own context already; only this one's is dropped.
        if (context == this) {
            context = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (MixerAdView != null) {
            MixerAdView.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (MixerAdView != null) {
            MixerAdView.resume();
        }
    }


}
