/*
 * Hands every mp3, wav and aac file found on the shared storage to the media scanner in a
 * background AsyncTask, then counts a progress display up to 100% at a fixed pace and swaps to a
 * done panel. callBroadCast starts the task from onCreate; the task's progress updates drive the
 * circular bar and the percentage text, and onPostExecute sets isDone, which decides whether back
 * closes the screen or asks to cancel. Cancelling interrupts the task's sleep, and onCancelled
 * then finishes the activity. The banner, if made, follows the activity's pause, resume and
 * destroy.
 */
package com.bravivio.mp3alleditor.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdView;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.bravivio.mp3alleditor.AudioMp3EditorApplication;
import com.bravivio.mp3alleditor.R;
import com.bravivio.mp3alleditor.utils.AudioMp3EditorUtility;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Scans the shared storage for media and shows a timed progress from 1% to 100%, then a done
 * panel. Pressing back before it finishes asks whether to cancel.
 */
public class AudioScannerActivity extends AudioParentActivity {


    /**
     * Matches names ending in a dot and mp3, wav or aac in any letter case, so "Song.MP3" and
     * "a.b.wav" match while "track.mp3.bak" and "mp3" do not.
     */
    private static final Pattern AUDIO_FILES = Pattern.compile(".*\\.(?i)(mp3|wav|aac)$");

    private Toolbar toolbar;
    /**
     * Set only by onPostExecute; while false, back shows the cancel dialog instead of closing.
     */
    private Boolean isDone = false;

    private TextView ProgressCountTextView;
    private TextView done_text;
    private TextView ok;

    private CircularProgressBar seekbarMixing;
    /**
     * Progress step shared between callBroadCast, which resets it to 1, and the background loop,
     * which raises it to 101 as it runs.
     */
    private int count;
    private ScanTask scanTask;
    private AdView mNativeExpressAdView;
    private TextView SongNameMixing, SongWarninngMixing;
    private LinearLayout donelayout, DecodeViewLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AudioMp3EditorApplication.ShowFullScreenAdd();
        setContentView(R.layout.activity_scan);

        toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle(R.string.app_name);
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                AudioMp3EditorUtility.changeToolbarFont(AudioScannerActivity.this, toolbar);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }
        }

        ProgressCountTextView = findViewById(R.id.ProgressCountTextView);
        done_text = findViewById(R.id.done_text);
        ok = findViewById(R.id.ok);
        SongNameMixing = findViewById(R.id.SongNameMixing);
        SongWarninngMixing = findViewById(R.id.SongWarninngMixing);

        donelayout = findViewById(R.id.donelayout);
        DecodeViewLayout = findViewById(R.id.DecodeViewLayout);
        seekbarMixing = findViewById(R.id.seekbarMixing);
        seekbarMixing.setVisibility(View.GONE);

        preparead();
        callBroadCast();
        AudioMp3EditorUtility.setFont(ProgressCountTextView, "default.ttf");
        AudioMp3EditorUtility.setFont(done_text, "light.ttf");
        AudioMp3EditorUtility.setFont(ok, "default.ttf");

        AudioMp3EditorUtility.setFont(SongNameMixing, "light.ttf");
        AudioMp3EditorUtility.setFont(SongWarninngMixing, "light.ttf");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    private void preparead() {
        LinearLayout mixArtLinearLayout = findViewById(R.id.MixingNativeLayout);
        // The ad container is filled only when CheckInternet reports a connection and a banner
        // view comes back; otherwise mNativeExpressAdView stays null.
        if (AudioMp3EditorUtility.CheckInternet(AudioScannerActivity.this)) {
            mNativeExpressAdView = AudioMp3EditorApplication.GetSmartBannerView(AudioScannerActivity.this);
            if (mNativeExpressAdView != null)
                mixArtLinearLayout.addView(mNativeExpressAdView);
        }
    }

    /**
     * Starts the task that hands the shared storage's audio files to the media scanner, so that
     * files put there outside the app join the library, and shows its progress.
     */
    public void callBroadCast() {
        count = 1;
        seekbarMixing.setVisibility(View.VISIBLE);
        seekbarMixing.setProgress(0f);
        scanTask = new ScanTask();
        // The argument 100 is the last percentage the loop publishes.
        scanTask.execute(100);
    }


    @Override
    public void onBackPressed() {
        if (isDone) {
            finish();
        } else {
            AudioMp3EditorUtility.showAlertDialog(this, "" + getString(R.string.cancel_scanning), "" + getString(R.string.cancel_audio_scanning_msg), "" + getString(R.string.yes), "" + getString(R.string.no), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Cancelling with interrupt makes AsyncTask call onCancelled instead of
                    // onPostExecute, and onCancelled finishes the activity.
                    try {
                        if (scanTask != null)
                            scanTask.cancel(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }






    /**
     * Adds the paths of the audio files below the folder that the file pickers show: mp3, wav or
     * aac, hidden files and folders left out.
     */
    private static void addAudioFiles(File folder, List<String> paths) {
        // listFiles returns null for a path that is not a readable directory, so such a folder
        // adds nothing.
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Skipping hidden entries also skips everything inside hidden folders, because the
            // recursion only follows visible directories.
            if (file.isHidden()) {
                continue;
            }
            if (file.isDirectory()) {
                addAudioFiles(file, paths);
            } else if (AUDIO_FILES.matcher(file.getName()).matches()) {
                paths.add(file.getPath());
            }
        }
    }

    class ScanTask extends AsyncTask<Integer, Integer, Boolean> {

        @Override
        protected Boolean doInBackground(Integer... integer) {
            File storage = Environment.getExternalStorageDirectory();
            // From Ice Cream Sandwich on, the collected paths go to MediaScannerConnection with no
            // MIME types and no completion callback; older systems get a media-mounted broadcast
            // for the whole storage root.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                ArrayList<String> paths = new ArrayList<>();
                addAudioFiles(storage, paths);
                MediaScannerConnection.scanFile(AudioScannerActivity.this, paths.toArray(new String[0]), null, null);
            } else {
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + storage)));
            }
            // Runs 100 rounds for an argument of 100: each round sleeps 250 ms and publishes
            // count, so a full run takes about 25 seconds and shows 1% to 100%. After cancellation
            // the rounds still run but skip the sleep and the publish, so the loop ends at once.
            while (count <= integer[0]) {
                if (!isCancelled()) {
                    try {
                        Thread.sleep(250);
                        publishProgress(count);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                count++;
            }
            // Always true, so a completed run leaves isDone true.
            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            seekbarMixing.setVisibility(View.GONE);
            ProgressCountTextView.setText("");
            // Hides the progress area and shows the done panel, whose ok button calls
            // onBackPressed, which now closes because isDone is true.
            DecodeViewLayout.setVisibility(View.GONE);
            donelayout.setVisibility(View.VISIBLE);
            isDone = aBoolean;
            AudioMixerActivity.refreshadapter();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            ProgressCountTextView.setText(progress[0] + "%");
            seekbarMixing.setProgress(progress[0]);
        }

        @Override
        protected void onPreExecute() {


        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            // Closing here makes the dialog's yes button leave the screen once the background loop
            // has wound down.
            if (isCancelled()) {
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A task still running is cancelled, so it neither holds this screen nor keeps the next
        // screen's task waiting behind it.
        if (scanTask != null)
            scanTask.cancel(true);
        // Destroy an AdView before destroying the Activity
        if (mNativeExpressAdView != null) {
            mNativeExpressAdView.destroy();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mNativeExpressAdView != null) {
            mNativeExpressAdView.resume();

        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mNativeExpressAdView != null) {
            mNativeExpressAdView.pause();

        }
    }

}
