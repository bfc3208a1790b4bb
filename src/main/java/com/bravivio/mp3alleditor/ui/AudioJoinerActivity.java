/*
 * Collects audio tracks into a shared static list, shows them in a drag-reorderable RecyclerView
 * and, once at least two are queued and a file name is given, hands the list, the name and a save
 * type to JoinAudioNowActivity. Tracks arrive through onActivityResult from the selector screen,
 * the search screen or the file picker, and each addition rebuilds the adapter over the same list.
 * onCreate builds the views, then the save dialog, then the click wiring, which needs the dialog's
 * views. The drag-sort setup runs at once or after the storage permissions are granted. An
 * interstitial ad is shown when the list size reaches a random count.
 */
package com.bravivio.mp3alleditor.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.google.android.material.snackbar.Snackbar;
import com.bravivio.mp3alleditor.AudioMp3EditorApplication;
import com.bravivio.mp3alleditor.R;
import com.bravivio.mp3alleditor.adapter.MergeSongsAdapter;
import com.bravivio.mp3alleditor.listeners.SongClickInteface;
import com.bravivio.mp3alleditor.models.Song;
import com.bravivio.mp3alleditor.musicdataloaders.SongLoader;
import com.bravivio.mp3alleditor.permissions.AudioMp3EditorPermission;
import com.bravivio.mp3alleditor.permissions.PermissionCallback;
import com.bravivio.mp3alleditor.utils.AudioMp3EditorUtility;
import com.bravivio.mp3alleditor.utils.DividerDecoration;
import com.bravivio.mp3alleditor.widget.DragSortRecycler;
import com.nbsp.materialfilepicker.Mp3AllFilePicker;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class AudioJoinerActivity extends AppCompatActivity implements View.OnClickListener, SongClickInteface {
    private static final int SONG_SELECTION = 111;
    private static final int FILE_PICKER_REQUEST_CODE = 1;
    /**
     * Static, so the list and adapter outlive this instance; init replaces the list with an empty
     * one on every onCreate, and each add replaces the adapter.
     */
    public static MergeSongsAdapter adapter;
    public static ArrayList<Song> MergeSongArrayList;
    private static int MAX_BYTE_WIDTH = 1024;
    private byte[] buffer;

    private RecyclerView Mp3ContentLayout;
    private Button AddMp3Layout, MergeLayout, cancelbutton, clearlayout;
    private AdView MergeAdView;
    private LinearLayout MergeBannerFirstLayout, linear_yes, linear_no;
    private String MergeFilename;
    private Toolbar toolbar;
    private Dialog SaveDialog;
    private EditText FileNameEditText;
    private Spinner SaveTypeSpinner;
    private TextView NameError, SaveButton, CancelButton, useas;
    /**
     * Starts at 3 but onCreate overwrites it with a random number. It is compared for equality
     * with the list size, so an ad shows only when an add lands exactly on it: with a count of 3
     * and two queued songs, adding a list of two jumps to 4 and shows nothing.
     */
    private int AdshowCount = 3;

    /**
     * Granted leads to the drag-sort setup; refused closes this screen.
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
     * Appends the whole batch, then sets a new adapter over the full list so every row, old and
     * new, is rebuilt.
     */
    private void AddAllSongItem(final ArrayList<Song> songs) {
        if (MergeSongArrayList != null) {
            MergeSongArrayList.addAll(songs);
            adapter = new MergeSongsAdapter(this, MergeSongArrayList);
            Mp3ContentLayout.setAdapter(adapter);
        }

        if (MergeSongArrayList.size() == AdshowCount) {
            AudioMp3EditorApplication.ShowLocalInterstitialAd();
        }

    }

    /**
     * Same as AddAllSongItem for a single song; the ad check runs after every add.
     */
    private void AddSongItem(final Song song) {
        if (MergeSongArrayList != null) {
            MergeSongArrayList.add(song);
            adapter = new MergeSongsAdapter(this, MergeSongArrayList);
            Mp3ContentLayout.setAdapter(adapter);
        }

        if (MergeSongArrayList.size() == AdshowCount) {
            AudioMp3EditorApplication.ShowLocalInterstitialAd();
        }
    }

    private void checkPermissionAndThenLoad() {
        // Both read and write storage must already be granted; if either is missing, both are
        // requested and the callback decides between loading and finishing.
        if (AudioMp3EditorPermission.checkAppPermission(Manifest.permission.READ_EXTERNAL_STORAGE) && AudioMp3EditorPermission.checkAppPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            loadEverything();
        } else {
            String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            AudioMp3EditorPermission.askForPermission(this, permissions, permissionReadstorageCallback);
        }
    }

    private void init() {
        buffer = new byte[MAX_BYTE_WIDTH];
        Mp3ContentLayout = findViewById(R.id.Mp3ContentLayout);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        Mp3ContentLayout.setLayoutManager(llm);
        AddMp3Layout = findViewById(R.id.AddAudiolayout);
        MergeLayout = findViewById(R.id.MergeAudioLayout);
        cancelbutton = findViewById(R.id.cancelButton);
        clearlayout = findViewById(R.id.clearlayout);
        // Every new instance starts with an empty queue, dropping whatever an earlier instance
        // left in the static list.
        MergeSongArrayList = new ArrayList<>();
        MergeBannerFirstLayout = findViewById(R.id.MergeBannerFirstLayout);
        // The banner is added only while connected; GetSmartBannerView may return null, so the
        // lifecycle methods below also guard against a missing view.
        if (AudioMp3EditorUtility.CheckInternet(AudioJoinerActivity.this)) {
            MergeAdView = AudioMp3EditorApplication.GetSmartBannerView(AudioJoinerActivity.this);
            if (MergeAdView != null)
                MergeBannerFirstLayout.addView(MergeAdView);
        }
        AudioMp3EditorUtility.setFont(AddMp3Layout, "default.ttf");
        AudioMp3EditorUtility.setFont(clearlayout, "default.ttf");
        AudioMp3EditorUtility.setFont(cancelbutton, "default.ttf");
        AudioMp3EditorUtility.setFont(MergeLayout, "default.ttf");
    }

    private void loadEverything() {
        setUpSong();
    }

    private void openFilePicker() {

        // The filter accepts names ending in mp3, wav or aac in any case, since the inline (?i)
        // flag covers the group after it: "Track.MP3" matches, "a.mp3.txt" does not. The chosen
        // path returns under FILE_PICKER_REQUEST_CODE.
        new Mp3AllFilePicker()
                .withActivity(this)
                .withFilter(Pattern.compile(".*\\.(?i)(mp3|wav|aac)$"))
                .withRequestCode(FILE_PICKER_REQUEST_CODE)
                .withHiddenFiles(false)
                .withTitle(getString(R.string.app_name))
                .start();
    }

    /**
     * Must run before setOnclicks, because linear_yes and linear_no exist only in this dialog and
     * would otherwise still be null there.
     */
    private void prepareSaveDialog() {
        SaveDialog = new Dialog(AudioJoinerActivity.this, R.style.PlayerDialog);
        SaveDialog.setContentView(R.layout.editor_filesave_popup);
        useas = findViewById(R.id.useas);
        FileNameEditText = SaveDialog.findViewById(R.id.filename);
        SaveTypeSpinner = SaveDialog.findViewById(R.id.ringtone_type);
        NameError = SaveDialog.findViewById(R.id.mp3CutnameError);
        SaveButton = SaveDialog.findViewById(R.id.save);
        CancelButton = SaveDialog.findViewById(R.id.cancel);
        linear_yes = SaveDialog.findViewById(R.id.linear_yes);
        linear_no = SaveDialog.findViewById(R.id.linear_no);
        AudioMp3EditorUtility.setFont(FileNameEditText, "light.ttf");
        AudioMp3EditorUtility.setFont(NameError, "light.ttf");
        AudioMp3EditorUtility.setFont(CancelButton, "default.ttf");
        AudioMp3EditorUtility.setFont(SaveButton, "default.ttf");
        AudioMp3EditorUtility.textchangeListnerOnEdittext(FileNameEditText, NameError);
        // The order here is the spinner order. The chosen position, as text, is later passed on as
        // "sav_as".
        ArrayList<String> list = new ArrayList<String>();
        list.add(getResources().getString(R.string.save_type_music));
        list.add(getResources().getString(R.string.save_type_alarm));
        list.add(getResources().getString(R.string.save_type_notification));
        list.add(getResources().getString(R.string.save_type_ringtone));

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                R.layout.spinner_default_view, list) {

            @Override
            public android.view.View getDropDownView(int position,
                                                     android.view.View convertView, android.view.ViewGroup parent) {
                // Drop-down items use the same font as the selected item
                android.view.View v = super.getDropDownView(position, convertView, parent);
                AudioMp3EditorUtility.setFont(v, "light.ttf");
                return v;
            }

            // The closed spinner shows its selected item in the same light font as the drop-down
            // rows.
            @Override
            public android.view.View getView(int position,
                                             android.view.View convertView, android.view.ViewGroup parent) {
                android.view.View v = super.getView(position, convertView, parent);
                AudioMp3EditorUtility.setFont(v, "light.ttf");
                return v;
            }
        };
        // Drop-down rows use spinner_layout, while the closed spinner uses spinner_default_view
        // from the constructor.
        dataAdapter.setDropDownViewResource(R.layout.spinner_layout);
        SaveTypeSpinner.setAdapter(dataAdapter);

    }

    /**
     * All six views route to the single onClick switch below, so every button and dialog choice is
     * handled there by view id.
     */
    private void setOnclicks() {
        AddMp3Layout.setOnClickListener(this);
        MergeLayout.setOnClickListener(this);
        linear_yes.setOnClickListener(this);
        linear_no.setOnClickListener(this);
        clearlayout.setOnClickListener(this);
        cancelbutton.setOnClickListener(this);
    }

    private void setUpSong() {
        DragSortRecycler dragSortRecycler = new DragSortRecycler();
        // Drags start only from the row view with id reorder.
        dragSortRecycler.setViewHandleId(R.id.reorder);

        dragSortRecycler.setOnItemMovedListener(new DragSortRecycler.OnItemMovedListener() {
            @Override
            public void onItemMoved(int from, int to) {
                Log.d("playlist", "onItemMoved " + from + " to " + to);

                // Move the song in the adapter and refresh the list
                Song movedSong = adapter.getSongAt(from);
                adapter.removeSongAt(from);
                adapter.addSongTo(to, movedSong);
                adapter.notifyDataSetChanged();
            }
        });
        // Replaces the manager set in init with a new one, which is also vertical by default.
        Mp3ContentLayout.setLayoutManager(new LinearLayoutManager(this));
        // The same DragSortRecycler is registered as item decoration, touch listener and scroll
        // listener.
        Mp3ContentLayout.addItemDecoration(dragSortRecycler);
        Mp3ContentLayout.addItemDecoration(new DividerDecoration(this, 1));
        Mp3ContentLayout.addOnItemTouchListener(dragSortRecycler);
        Mp3ContentLayout.addOnScrollListener(dragSortRecycler.getScrollListener());
    }

    private void showSnackbar(String text) {
        Snackbar snackBar = Snackbar.make(Mp3ContentLayout, text,
                Snackbar.LENGTH_SHORT);
        View view = snackBar.getView();
        view.setBackgroundColor(Color.WHITE);
        snackBar.show();
    }

    /**
     * Both the selector screen and the search screen reply with SONG_SELECTION under "Song": a list
     * from the selector, one song from search. The file picker replies with a path under
     * "result_file_path".
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // Any exception is swallowed, so a failed load simply adds nothing and shows no message; a
        // picked file that the library cannot load as a song is not added and says so.
        try {
            if (requestCode == SONG_SELECTION && resultCode == Activity.RESULT_OK && intent != null) {
                Object picked = intent.getExtras().get("Song");
                // The runtime type picks the path: a list from the selector, a single Song from
                // search; any other extra is ignored.
                if (picked instanceof ArrayList) {
                    AddAllSongItem((ArrayList<Song>) picked);
                } else if (picked instanceof Song) {
                    AddSongItem((Song) picked);
                }
            }
            if (requestCode == FILE_PICKER_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
                String mEditorSongPath = intent.getStringExtra("result_file_path");
                if (mEditorSongPath != null) {
                    Song picked = SongLoader.getSongFromPath(mEditorSongPath, AudioJoinerActivity.this);
                    if (picked != null)
                        AddSongItem(picked);
                    else
                        showSnackbar(getResources().getString(R.string.not_supported));
                }
            }

        } catch (Exception e) {
        }

    }

    @Override
    public void onBackPressed() {
        // Empties the shared queue before leaving, so a later instance cannot show stale tracks.
        try {
            if (MergeSongArrayList != null)
                MergeSongArrayList.clear();

            // super.onBackPressed is not called; with CLEAR_TOP, if HomeActivity is already in the
            // task, the activities above it, this one included, are closed.
            Intent upIntent = new Intent(this, HomeActivity.class);
            upIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(upIntent);
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.AddAudiolayout:
                startActivityForResult(new Intent(AudioJoinerActivity.this, AudioJoinSelector.class), SONG_SELECTION);
                break;
            case R.id.MergeAudioLayout:
                // Joining needs at least two tracks: with one queued, only the snackbar appears
                // and the dialog stays closed.
                if (MergeSongArrayList.size() >= 2) {
                    // Pre-fills a default name built from the "merge" prefix, which the user may
                    // edit.
                    String file_name = AudioMp3EditorUtility.getDefaultFilename("merge");
                    FileNameEditText.setText(file_name);
                    SaveDialog.show();
                } else {
                    showSnackbar(getResources().getString(R.string.min_audio_error));
                }
                break;
            case R.id.linear_yes:
                MergeFilename = FileNameEditText.getText().toString().trim();
                // The position is sent as text, so choosing the second entry, alarm, sends "1".
                String saveType = String.valueOf(SaveTypeSpinner.getSelectedItemPosition());

                // A name that is empty after trimming keeps the dialog open, shows the error and
                // refocuses the field.
                if (MergeFilename.length() != 0) {
                    SaveDialog.dismiss();
                    Intent i = new Intent(AudioJoinerActivity.this, JoinAudioNowActivity.class);
                    // The whole static list is passed as a parcelable extra, in its current order,
                    // and this screen finishes after starting the join.
                    i.putParcelableArrayListExtra("Mergerlist", MergeSongArrayList);
                    i.putExtra("FileName", MergeFilename);
                    i.putExtra("sav_as", saveType);
                    startActivity(i);
                    finish();
                } else {
                    NameError.setText(getResources().getString(R.string.enter_track_name));
                    FileNameEditText.requestFocus();
                }
                break;
            case R.id.linear_no:
                SaveDialog.dismiss();
                break;
            case R.id.cancelButton:
                // Dismissing is harmless when the dialog is not showing; the cancel button then
                // behaves like back, clearing the queue.
                SaveDialog.dismiss();
                FileNameEditText.setText("");
                onBackPressed();
                break;
            // Clears the shared list and tells the adapter, which drops the rows currently shown.
            case R.id.clearlayout:
                if (MergeSongArrayList != null)
                    MergeSongArrayList.clear();

                if (adapter != null)
                    adapter.notifyDataSetChanged();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AudioMp3EditorApplication.ShowFullScreenAdd();
        setContentView(R.layout.activity_merge_mp3);
        init();
        prepareSaveDialog();
        setOnclicks();
        // Set after the views are ready and before any song can be added, so the first additions
        // are compared against the random count.
        AdshowCount = AudioMp3EditorApplication.GetLocalRandomNumber();

        if (AudioMp3EditorUtility.CheckInternet(AudioJoinerActivity.this)) {
            AudioMp3EditorApplication.LoadLocalInterstitialAd(AudioJoinerActivity.this);
        }
        toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle(getResources().getString(R.string.merge_mp3));
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                AudioMp3EditorUtility.changeToolbarFont(this, toolbar);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }
        }

        // Only from Marshmallow on are storage permissions requested at runtime; on older versions
        // the drag-sort setup runs at once.
        if (AudioMp3EditorUtility.isMarshmallow()) {
            checkPermissionAndThenLoad();
        } else {
            loadEverything();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The shared menu is reused with its refresh item hidden; search and folder are handled in
        // onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.menu_tagedit, menu);
        MenuItem mItem = menu.findItem(R.id.refresh);
        mItem.setVisible(false);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (MergeAdView != null) {
            MergeAdView.destroy();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.search:
                // Search replies under SONG_SELECTION, just like the selector, and is told via
                // "Extra" which screen opened it.
                Intent intent = new Intent(AudioJoinerActivity.this, AudioSearchActivity.class).putExtra("Extra", "Tageditor");
                startActivityForResult(intent, SONG_SELECTION);
                return true;
            case android.R.id.home:
                // Unlike onBackPressed, going up leaves the shared queue as it is.
                Intent upIntent = new Intent(this, HomeActivity.class);
                upIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(upIntent);
                return true;
            case R.id.folder:
                openFilePicker();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // The banner is paused and resumed only while connected.
        if (AudioMp3EditorUtility.CheckInternet(AudioJoinerActivity.this)) {
            if (MergeAdView != null) {
                MergeAdView.pause();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Forwards the result to the permission helper, which calls back into
        // permissionReadstorageCallback.
        AudioMp3EditorPermission.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (AudioMp3EditorUtility.CheckInternet(AudioJoinerActivity.this)) {
            if (MergeAdView != null) {
                MergeAdView.resume();
            }
        }
    }

    /**
     * Row taps in the queue are accepted and ignored.
     */
    @Override
    public void onSongListitemClicked(Song song, final int position) {

    }
}
