/*
 * Joins several audio tracks into one output file and registers it as a new song. After an
 * optional interstitial ad closes and read-storage permission is granted, the launching intent
 * supplies the song list, output name and save type. Each song becomes an AudioEntry, and
 * DecodeAudioTask writes every track to a temp file, collecting the results in decodedTracks in
 * list order. When decoding ends, MergeAudioTask appends those temp files into one file and runs
 * the encoder from createAacEncoder over it into an ".mp3" path. The result is inserted into
 * MediaStore and the preview screen opens. Backing out before completion sets static end-of-stream
 * flags on the encoder and decoder classes, cancels the running task, and returns to the home
 * screen.
 */
package com.bravivio.mp3alleditor.ui;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.bravivio.mp3alleditor.AudioMp3EditorApplication;
import com.bravivio.mp3alleditor.R;
import com.bravivio.mp3alleditor.models.AudioEntry;
import com.bravivio.mp3alleditor.models.Song;
import com.bravivio.mp3alleditor.musicdataloaders.SongLoader;
import com.bravivio.mp3alleditor.permissions.AudioMp3EditorPermission;
import com.bravivio.mp3alleditor.permissions.PermissionCallback;
import com.bravivio.mp3alleditor.utils.AACAudioEncoder;
import com.bravivio.mp3alleditor.utils.AndroidAudioDecoder;
import com.bravivio.mp3alleditor.utils.AudioDecoder;
import com.bravivio.mp3alleditor.utils.AudioEncoder;
import com.bravivio.mp3alleditor.utils.AudioMp3EditorUtility;
import com.bravivio.mp3alleditor.utils.MD5Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.SequenceInputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Views, the merge list, durations and the output path are fields so that the two AsyncTasks and
 * the UI callbacks can share them. Only the tasks' doInBackground methods run off the UI thread.
 */
public class JoinAudioNowActivity extends AudioParentActivity {

    /**
     * Upper bound for the encoder progress shown; a computed percentage above 100 is not
     * displayed.
     */
    private static final int MAX_PROGRESS = 100;
    private TextView ProgressCountTextView, DialogSongName, songpathTextView;
    private CircularProgressBar circularSeekBar;
    private Toolbar toolbar;
    private RelativeLayout PercentLayoutDialog;
    /**
     * addAudioTracks is only cleared here; the ordered decodedTracks is what the decode task
     * fills and the merge task reads.
     */
    private Set<AudioEntry> addAudioTracks = new HashSet<>();
    private List<AudioEntry> decodedTracks = new ArrayList<>();
    /**
     * mFinalMixAudioFile is set at the end of MergeAudioTask.doInBackground, including on cancel,
     * and is read by its onPostExecute or onCancelled. MergeFilename comes from the "FileName"
     * extra and Save_type from the "sav_as" extra.
     */
    private String mFinalMixAudioFile, Save_type, MergeFilename;
    private DecodeAudioTask decodetask;
    /**
     * duration first sums the song durations and is then scaled by 1000 for the encoder progress
     * division. SongDuration keeps the unscaled sum, which is stored in MediaStore.
     */
    private long duration, SongDuration;
    private Song song;
    /**
     * Set to true once the result is registered; from then on the back action goes home without
     * the confirm dialog.
     */
    private Boolean complete = false;
    private ArrayList<AudioEntry> merginglist;
    private ArrayList<Song> MergeSongArrayList;
    private LinearLayout container;
    private InterstitialAd interstitialAd;
    /**
     * True when an interstitial was shown in onCreate; loading then waits for the ad's close
     * callback instead of starting at once.
     */
    private boolean IsAdLoaded = false;
    private MergeAudioTask mergeAudioTask;
    private AdView mNativeExpressAdView;

    /**
     * Copies each Song into an AudioEntry in list order, running one MediaStore MIME query per
     * song, and sums the durations. It then shows the progress layout and starts decoding.
     * MergeSongArrayList must already be read from the intent by refreshmethod.
     */
    private void DecodeAllMp3Song() {
        if (AudioMp3EditorUtility.CheckInternet(this)) {
            AudioMp3EditorApplication.LoadFullScreenAdd(this);
        }
        merginglist = new ArrayList<>();
        AudioEntry audioEntry;
        for (int i = 0; i < MergeSongArrayList.size(); i++) {
            Song songitem = MergeSongArrayList.get(i);
            audioEntry = new AudioEntry();
            audioEntry.id = songitem.id;
            audioEntry.duration = songitem.duration;
            audioEntry.artist = songitem.artistName;
            audioEntry.mime = getMimiType(songitem);
            audioEntry.fileName = songitem.title;
            audioEntry.fileUrl = songitem.location;
            merginglist.add(audioEntry);
            duration += songitem.duration;
        }
        SongDuration = duration;
        // Example: songs with durations 3000 and 2000 give SongDuration 5000 and duration 5000000,
        // so an encoder time of 2500000 later shows 50%.
        duration = SongDuration * 1000;
        PercentLayoutDialog.setVisibility(View.VISIBLE);
        decodetask = new DecodeAudioTask();
        decodetask.execute();
    }

    /**
     * Runs at the start of addSongToMediaLibrary, after encoding, so the decoded and concatenated
     * temp files are removed before the result is registered. Each entry returned by listFiles is
     * deleted, and the folder is then rescanned.
     */
    private void DeleteTemp() {
        File file[] = new File(AudioMp3EditorApplication.AUDIO_TEMP_MERGER).listFiles();
        if (file != null) {
            for (int i = 0; i < file.length; i++) {
                file[i].delete();
            }
        }
        callBroadCast(AudioMp3EditorApplication.AUDIO_TEMP_MERGER);
    }

    /**
     * Looks up the MediaStore row whose DATA equals the path. If one exists, it deletes that row,
     * asks for a rescan and deletes the file. Otherwise it only deletes the file. Every exception
     * is caught and ignored, so a failing query or a null path ends the method quietly.
     */
    private void Deletemp3file(String deleteSong) {
        try {
            String[] projection = new String[]{
                    MediaStore.Audio.Media._ID,
            };
            // Match on the file path
            String selection = MediaStore.Audio.Media.DATA + " = ?";
            String[] selectionArgs = new String[]{
                    deleteSong
            };
            // Query for the ID of the media matching the file path
            Uri queryUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            ContentResolver contentResolver = getContentResolver();
            Cursor c = contentResolver.query(queryUri, projection, selection, selectionArgs, null);
            if (c.moveToFirst()) {
                // We found the ID: remove the media entry, then the file itself
                long id = c.getLong(c.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
                Uri deleteUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
                contentResolver.delete(deleteUri, null, null);
                callBroadCast(deleteSong);
                File fileDelete = new File(deleteSong);
                if (fileDelete.exists()) {
                    fileDelete.delete();
                }
            } else {
                File fileDelete = new File(deleteSong);
                if (fileDelete.exists()) {
                    fileDelete.delete();
                }
            }
            c.close();
        } catch (Exception er) {
        }
    }

    /**
     * Binds the views and sets their fonts. It must run after setContentView and before loading
     * starts, because the decode and merge steps write to these views.
     */
    private void Initilization() {
        toolbar = findViewById(R.id.toolbar);
        songpathTextView = findViewById(R.id.songpathTextView);
        DialogSongName = findViewById(R.id.SongNameMixing);
        ProgressCountTextView = findViewById(R.id.ProgressCountTextView);
        circularSeekBar = findViewById(R.id.seekbarMixing);
        PercentLayoutDialog = findViewById(R.id.PercentLayoutMixing);
        AudioMp3EditorUtility.setFont(ProgressCountTextView, "default.ttf");
        AudioMp3EditorUtility.setFont(DialogSongName, "default.ttf");
        AudioMp3EditorUtility.setFont(songpathTextView, "light.ttf");
    }

    /**
     * Creates the folder and any missing parents; an existing folder is left as it is.
     */
    private void MakeDir(String folderPath) {
        File folderDir = new File(folderPath);
        if (!folderDir.exists()) {
            folderDir.mkdirs();
        }
    }

    /**
     * With no "FileName" extra, merging never starts and the screen stays on the finished decode
     * progress.
     */
    private void MergeAudio() {
        if (MergeFilename != null) {
            MergeTwoAudio(MergeFilename);
        }
    }

    /**
     * Called from DecodeAudioTask.onPostExecute on the UI thread. It makes sure the temp and
     * output folders exist, resets the label and the ring to 0%, and starts MergeAudioTask with
     * the output name.
     */
    private void MergeTwoAudio(String FileName) {
        File tempMergeDir = new File(AudioMp3EditorApplication.AUDIO_TEMP_MERGER);
        if (!tempMergeDir.exists()) {
            tempMergeDir.mkdirs();
        }

        File mergeDir = new File(AudioMp3EditorApplication.AUDIO_MERGER);
        if (!mergeDir.exists()) {
            mergeDir.mkdirs();
        }
        DialogSongName.setText(getResources().getString(R.string.wait_merging));
        circularSeekBar.setProgress(0);
        ProgressCountTextView.setText(circularSeekBar.getProgress() + "%");
        mergeAudioTask = new MergeAudioTask(FileName);
        mergeAudioTask.execute();
    }

    /**
     * The song id is placed inside the selection string. The loop keeps the MIME type of the last
     * matching row. When no row matches, the result stays empty, so the later "x-ms-wma" check
     * sends that track down the decoder path.
     */
    private String getMimiType(Song currentSong) {
        String selection = MediaStore.Audio.Media._ID + " == '" + currentSong.id + "'";
        ContentResolver resolver = getContentResolver();
        Cursor cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Audio.Media.MIME_TYPE}, selection, null, null);
        String mime = "";
        while (cursor.moveToNext()) {
            mime = cursor.getString(0);
        }
        cursor.close();
        return mime;
    }

    /**
     * On Marshmallow and later, the runtime read permission is checked first. Older versions go
     * straight to loading.
     */
    private void permissionmethod() {
        if (AudioMp3EditorUtility.isMarshmallow()) {
            checkPermissionAndThenLoad();
        } else {
            refreshmethod();
        }
    }

    /**
     * Before completion, the back action asks for confirmation. On yes, each task that exists gets
     * its encoder's or decoder's static end-of-stream flags set and is cancelled with
     * interruption. That task's onCancelled then opens the home screen. No only dismisses the
     * dialog.
     */
    @Override
    public void onBackPressed() {
        if (complete) {
            Intent i = new Intent(this, HomeActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
        } else {

            AudioMp3EditorUtility.showAlertDialog(this, "" + getResources().getString(R.string.file_save_button_cancel), "" + getString(R.string.cancel_merge_msg), "" + getResources().getString(R.string.yes), "" + getResources().getString(R.string.no),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                if (mergeAudioTask != null) {
                                    // These flags are static, so they apply to the encoder class
                                    // as a whole, not to one instance.
                                    AACAudioEncoder.sawOutputEOS = true;
                                    AACAudioEncoder.sawInputEOS = true;
                                    mergeAudioTask.cancel(true);
                                }
                                if (decodetask != null) {
                                    AndroidAudioDecoder.sawOutputEOS = true;
                                    AndroidAudioDecoder.sawInputEOS = true;
                                    decodetask.cancel(true);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
        }
    }

    /**
     * If a preloaded interstitial is ready, it is shown and loading is deferred to onAdClosed.
     * Otherwise permissionmethod runs directly. setContentView and Initilization come before
     * either path because loading writes to the views. The banner is prepared in both cases.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        interstitialAd = AudioMp3EditorApplication.GetLocalInterstitialAd();
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            AudioMp3EditorApplication.ShowLocalInterstitialAd();
            IsAdLoaded = true;
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    permissionmethod();
                }
            });
        }
        setContentView(R.layout.activity_mixing);
        try {
            MakeDir(AudioMp3EditorApplication.AUDIO_MERGER);
            MakeDir(AudioMp3EditorApplication.AUDIO_TEMP_MERGER);

        } catch (Exception er) {
            er.printStackTrace();
        }
        Initilization();
        setUpToolbar();
        if (!IsAdLoaded) {
            permissionmethod();
        }
        preparead();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so no extra menu items appear.
        return true;
    }

    /**
     * The toolbar's home arrow is routed through onBackPressed, so the same confirm-or-go-home
     * rule applies.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Clears temp files, then builds the MediaStore row: title, a fixed artist, the added time in
     * seconds and the path. Save_type "0" marks music, "1" alarm, "2" notification and "3"
     * ringtone; any other value sets no flag. After inserting, it triggers scans, reloads the song
     * by path, marks the job complete, opens the preview with "newsonguri" and finishes this
     * screen.
     */
    protected void addSongToMediaLibrary(String path, String name) {
        DeleteTemp();
        ContentValues values = new ContentValues();
        final long current = System.currentTimeMillis();
        values.put(MediaStore.MediaColumns.TITLE, name);
        values.put(MediaStore.Audio.AudioColumns.ARTIST, "Mp3 Merger");
        values.put(MediaStore.MediaColumns.DATE_ADDED, (int) (current / 1000));
        values.put(MediaStore.Audio.AudioColumns.MIME_TYPE, "audio/mpeg");
        values.put(MediaStore.MediaColumns.DATA, path);
        if (Save_type.contentEquals("0")) {
            values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, true);
        }
        if (Save_type.contentEquals("1")) {
            values.put(MediaStore.Audio.AudioColumns.IS_ALARM, true);
        }
        if (Save_type.contentEquals("2")) {
            values.put(MediaStore.Audio.AudioColumns.IS_NOTIFICATION, true);
        }
        if (Save_type.contentEquals("3")) {
            values.put(MediaStore.Audio.AudioColumns.IS_RINGTONE, true);
        }
        // If an album named after the app already exists, the new row is linked by its ALBUM_ID.
        // Otherwise the album name is written as text.
        String selection = MediaStore.Audio.Albums.ALBUM + " = ?";
        String[] selectionargs = {
                getResources().getString(R.string.app_name)
        };
        final Cursor cursor = getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, new String[]{
                BaseColumns._ID, MediaStore.Audio.AudioColumns.ALBUM, MediaStore.Audio.Albums.ALBUM_KEY, MediaStore.Audio.AudioColumns.ARTIST
        }, selection, selectionargs, MediaStore.Audio.Albums.ALBUM_KEY);
        if (cursor != null && cursor.moveToFirst()) {
            int idColumn = cursor.getColumnIndex(BaseColumns._ID);
            long albumId = cursor.getLong(idColumn);
            values.put(MediaStore.Audio.Media.ALBUM_ID, albumId);
            cursor.close();
        } else {
            values.put(MediaStore.Audio.AudioColumns.ALBUM, getResources().getString(R.string.app_name));
            if (cursor != null)
                cursor.close();
        }
        values.put(MediaStore.Audio.AudioColumns.DURATION, SongDuration);

        Uri uri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
        callBroadCast(path);
        // The Song is reloaded from the saved path so the preview gets the location MediaStore now
        // knows for it.
        song = SongLoader.getSongFromPath(path, this);
        addAudioTracks.clear();
        complete = true;
        Intent intent = new Intent(this, AudioPreviewActivity.class);
        intent.putExtra("newsonguri", song.location);
        startActivity(intent);
        finish();
    }

    /**
     * On API 14 and later, only the given path is scanned and the result is printed. Older
     * versions broadcast MEDIA_MOUNTED for the whole external storage directory.
     */
    public void callBroadCast(String path) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            MediaScannerConnection.scanFile(this, new String[]{path}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                    System.out.println(" Path " + path);
                    System.out.println(" Uri " + uri);
                }
            });
        } else {
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The permission helper dispatches the result to the callback passed to askForPermission,
        // here permissionReadstorageCallback.
        AudioMp3EditorPermission.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The banner is null when there was no internet or none was returned, so each lifecycle
        // forward is guarded.
        if (mNativeExpressAdView != null)
            mNativeExpressAdView.destroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mNativeExpressAdView != null)
            mNativeExpressAdView.pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mNativeExpressAdView != null)
            mNativeExpressAdView.resume();
    }

    /**
     * The banner is only requested and added to the layout when the internet check passes.
     */
    private void preparead() {
        container = findViewById(R.id.MixingNativeLayout);
        if (AudioMp3EditorUtility.CheckInternet(this)) {
            mNativeExpressAdView = AudioMp3EditorApplication.GetSmartBannerView(this);
            if (mNativeExpressAdView != null) {
                container.addView(mNativeExpressAdView);
            }
        }
    }

    /**
     * Starts loading at once if read storage is already granted. Otherwise it asks, and loading
     * continues in the callback.
     */
    private void checkPermissionAndThenLoad() {
        if (AudioMp3EditorPermission.checkAppPermission(Manifest.permission.READ_EXTERNAL_STORAGE)) {
            refreshmethod();
        } else {
            AudioMp3EditorPermission.askForPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE, permissionReadstorageCallback);
        }
    }

    /**
     * If the permission is granted, loading starts; if it is refused, the screen closes without
     * decoding.
     */
    final PermissionCallback permissionReadstorageCallback = new PermissionCallback() {
        @Override
        public void permissionGranted() {
            refreshmethod();
        }

        @Override
        public void permissionRefused() {
            finish();
        }
    };

    /**
     * Reads the song list, output name and save type from the intent. getExtras() is expected to
     * be present. It then starts decoding.
     */
    private void refreshmethod() {
        MergeSongArrayList = getIntent().getParcelableArrayListExtra("Mergerlist");
        MergeFilename = getIntent().getExtras().getString("FileName");
        Save_type = getIntent().getExtras().getString("sav_as");
        DecodeAllMp3Song();
    }

    private void setUpToolbar() {
        if (toolbar != null) {
            toolbar.setTitle(getString(R.string.audio_merger));
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
                AudioMp3EditorUtility.changeToolbarFont(this, toolbar);
            }
        }
    }

    /**
     * Builds one input file from the decoded tracks and encodes it. On success it hands the output
     * to addSongToMediaLibrary; on cancel it deletes the output.
     */
    class MergeAudioTask extends AsyncTask<Void, Double, Boolean> {

        String mixaudioFilename;

        public MergeAudioTask(String fileMix) {
            mixaudioFilename = fileMix;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            final int size = decodedTracks.size();
            String concatTrackFile = null, mixAudio = null;
            boolean isNeedMakeConcatFile = false;
            // A single track is encoded straight from its decoded temp file, with no
            // concatenation.
            if (size == 1) {
                concatTrackFile = decodedTracks.iterator().next().fileUrl;
            } else {
                isNeedMakeConcatFile = true;
            }
            if (isNeedMakeConcatFile) {
                // Append all decoded tracks into one temp file named after their ids
                File[] audioFiles = new File[size];
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < decodedTracks.size(); i++) {
                    AudioEntry audio = decodedTracks.get(i);
                    audioFiles[i] = new File(audio.fileUrl);
                    sb.append(audio.id);
                }
                // The combined file is named by the MD5 of the ids joined in list order. For
                // example, ids 12 and 7 hash "127", so reordering the tracks changes the name.
                concatTrackFile = AudioMp3EditorApplication.AUDIO_TEMP_MERGER + "/" + MD5Util.getMD5Str(sb.toString());
                FileOutputStream fos = null;
                FileInputStream fis = null;
                try {
                    // Bytes are read from each source through fi and appended to fos. fos is
                    // opened first, so the combined file exists before fis opens it for reading.
                    fos = new FileOutputStream(concatTrackFile);
                    fis = new FileInputStream(concatTrackFile);
                    for (File audioFile : audioFiles) {
                        System.out.println();
                        if (audioFile.exists()) {
                            FileInputStream fi = new FileInputStream(audioFile);
                            SequenceInputStream sis = new SequenceInputStream(fis, fi);
                            int len;
                            byte[] buffer = new byte[1024];
                            try {
                                while ((len = fi.read(buffer)) != -1) {
                                    // On cancel, copying of the current file stops. Each remaining
                                    // file then stops after its first read because the same check
                                    // fires again.
                                    if (isCancelled()) {
                                        fi.close();
                                        sis.close();
                                        break;
                                    }
                                    fos.write(buffer, 0, len);
                                }
                            } finally {
                                fi.close();
                                sis.close();
                            }
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (fos != null) {
                            fos.flush();
                            fos.close();
                        }
                        if (fis != null) {
                            fis.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Progress is time * 100 / duration, computed on the UI thread. The time > 0 and
            // duration > 0 guards avoid dividing by zero. For example, time 1000000 against
            // duration 5000000 shows 20%.
            AudioEncoder encoder = AudioEncoder.createAacEncoder(concatTrackFile, new AACAudioEncoder.ProgressListener() {
                @Override
                public void onProgress(final long time) {
                    runOnUiThread(new Runnable() {
                        public void run() {
                            if (!isCancelled() && time > 0 && duration > 0) {
                                final int progress = (int) (time * 100 / duration);
                                if (progress <= MAX_PROGRESS) {
                                    circularSeekBar.setProgress(progress);
                                    ProgressCountTextView.setText(circularSeekBar.getProgress() + "%");
                                }
                            }
                        }
                    });
                }
            });
            // The output path is set even when encoding is skipped after a cancel, so onCancelled
            // can delete whatever exists there.
            mixAudio = AudioMp3EditorApplication.AUDIO_MERGER + "/" + mixaudioFilename + "." + "mp3";
            if (!isCancelled()) {
                encoder.encodeToFile(mixAudio);
            }
            mFinalMixAudioFile = mixAudio;
            return true;
        }

        /**
         * Removes the output's MediaStore row and file through Deletemp3file, then clears back to
         * the home screen.
         */
        @Override
        protected void onCancelled(Boolean aBoolean) {
            super.onCancelled(aBoolean);
            if (isCancelled()) {
                Deletemp3file(mFinalMixAudioFile);
                Intent i = new Intent(JoinAudioNowActivity.this, HomeActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        }

        /**
         * Runs only after a normal finish; registering the output also finishes this activity.
         */
        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            if (!isCancelled()) {
                addSongToMediaLibrary(mFinalMixAudioFile, mixaudioFilename);
            }
        }
    }

    /**
     * Decodes or copies each track into a temp file on a background thread, reporting each track's
     * progress as a fraction from 0 to 1.
     */
    public class DecodeAudioTask extends AsyncTask<Void, Double, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {
            // Cleared first so that a rerun does not keep entries from an earlier pass.
            decodedTracks.clear();
            for (int i = 0; i < merginglist.size(); i++) {
                if (!isCancelled()) {
                    final AudioEntry audio = merginglist.get(i);
                    // The track name is posted to the UI thread because views cannot be touched
                    // from doInBackground.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogSongName.setText(audio.fileName);
                        }
                    });
                    // The temp name is the MD5 of the source path, so a song listed twice decodes
                    // twice into the same temp file.
                    String wavAudioFile = AudioMp3EditorApplication.AUDIO_TEMP_MERGER + "/" + MD5Util.getMD5Str(audio.fileUrl);
                    File wavFileInfo = new File(wavAudioFile);
                    // WMA entries are not passed to the decoder: everything after the first 44
                    // bytes is copied as is, and the entry then points at that copy. pcmDataLen
                    // starts at 44 so the skipped header counts toward progress; a 10044-byte file
                    // after 5000 copied bytes reports 5044/10044, about 0.50.
                    if (audio.mime.contains("x-ms-wma")) {
                        FileInputStream fis = null;
                        FileOutputStream fos = null;
                        try {
                            File wmaFileInfo = new File(audio.fileUrl);
                            // fileUrl now points at the copy, while wmaFileInfo keeps the source
                            // open for reading.
                            audio.fileUrl = wavAudioFile;
                            long wmaFileLen = wmaFileInfo.length();
                            fis = new FileInputStream(wmaFileInfo);
                            fos = new FileOutputStream(wavFileInfo);
                            // Skip the 44-byte header and copy the remaining data
                            fis.read(new byte[44]);
                            int readLen;
                            byte[] buffer = new byte[1024];
                            double pcmDataLen = 44;
                            while ((readLen = fis.read(buffer)) != -1) {
                                if (isCancelled()) {
                                    continue;
                                }
                                fos.write(buffer, 0, readLen);
                                pcmDataLen += readLen;
                                publishProgress(pcmDataLen / wmaFileLen);
                            }
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            try {
                                if (fis != null) {
                                    fis.close();
                                }
                                if (fos != null) {
                                    fos.close();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        if (!isCancelled()) {
                            // The decoder is created from the source path before fileUrl is
                            // switched to the temp file it writes.
                            AudioDecoder decoder = AudioDecoder.createDefualtDecoder(audio.fileUrl);
                            try {
                                audio.fileUrl = wavAudioFile;
                                decoder.setOnAudioDecoderListener(new AudioDecoder.OnAudioDecoderListener() {
                                    @Override
                                    public void onDecode(byte[] bytes, double progress) throws IOException {
                                        // Each track's progress is published as it arrives;
                                        // onProgressUpdate multiplies it by 100, so 0.25 shows
                                        // 25%, and the ring restarts for each track.
                                        publishProgress(progress);
                                    }
                                });
                                decoder.decodeToFile(wavAudioFile);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // decodedTracks is filled in merginglist order; cancelled iterations add
                    // nothing.
                    decodedTracks.add(audio);
                }
            }
            return true;
        }

        @Override
        protected void onCancelled(Boolean aBoolean) {
            // A cancelled decode returns to the home screen; temp files already written are left
            // in place.
            super.onCancelled(aBoolean);
            if (isCancelled()) {
                Intent i = new Intent(JoinAudioNowActivity.this, HomeActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // Merging starts only from here, on the UI thread after all decoding has finished, so
            // the two tasks never touch decodedTracks at the same time.
            if (aBoolean && !isCancelled()) {
                MergeAudio();
            }
        }

        @Override
        protected void onProgressUpdate(Double... values) {
            super.onProgressUpdate(values);
            circularSeekBar.setProgress((int) (values[0] * 100));
            ProgressCountTextView.setText(circularSeekBar.getProgress() + "%");
        }
    }
}
