/*
 * Builds an output path under AUDIO_MIXER and registers a statistics callback that turns ffmpeg's
 * elapsed time into a percentage of the longer song. It then starts the mix asynchronously. When
 * ffmpeg ends, the execute callback either scans the new file and passes its path to
 * AudioPreviewActivity, or deletes the file and reports failure. A cancel is handled by the back
 * dialog, which stops ffmpeg and removes the partial file itself. The complete flag, shared by the
 * execute callback and onBackPressed, decides whether leaving needs confirmation.
 */
package com.bravivio.mp3alleditor.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.ExecuteCallback;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.arthenica.mobileffmpeg.Statistics;
import com.arthenica.mobileffmpeg.StatisticsCallback;
import com.bravivio.mp3alleditor.AudioMp3EditorApplication;
import com.bravivio.mp3alleditor.R;
import com.bravivio.mp3alleditor.models.Song;
import com.bravivio.mp3alleditor.utils.AudioMp3EditorUtility;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;

import java.io.File;
import java.util.ArrayList;

/**
 * Mixes the two songs of "MixerList" into one file in AUDIO_MIXER with ffmpeg's amix, as long as
 * the longer song, showing its progress, then opens the file in the preview to be played. The mix
 * takes no tags from the songs, so the library lists it under its own name.
 */
public class AudioMixPreviewActivity extends AppCompatActivity {

    private CircularProgressBar circularSeekBar;
    private TextView ProgressCountTextView, SongNameMixing;
    private String mOutputPath;
    /**
     * Set once ffmpeg has ended in success or failure; while it is false, both back and the
     * toolbar's up button ask before cancelling the running mix.
     */
    private boolean complete = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on so the device does not sleep during a long mix.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_mixing);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.audio_mixer));
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            AudioMp3EditorUtility.changeToolbarFont(this, toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        circularSeekBar = findViewById(R.id.seekbarMixing);
        ProgressCountTextView = findViewById(R.id.ProgressCountTextView);
        SongNameMixing = findViewById(R.id.SongNameMixing);
        findViewById(R.id.PercentLayoutMixing).setVisibility(View.VISIBLE);
        SongNameMixing.setText(getString(R.string.wait_mixing));
        AudioMp3EditorUtility.setFont(ProgressCountTextView, "default.ttf");
        AudioMp3EditorUtility.setFont(SongNameMixing, "default.ttf");

        // Only the first two songs of the list are mixed, so the list must hold at least two.
        ArrayList<Song> mixerList = getIntent().getParcelableArrayListExtra("MixerList");
        mixSongs(mixerList.get(0), mixerList.get(1));
    }

    private void mixSongs(Song first, Song second) {
        File folder = new File(AudioMp3EditorApplication.AUDIO_MIXER);
        // mkdirs also creates missing parent folders, so ffmpeg has a place to write the output
        // file.
        if (!folder.exists()) {
            folder.mkdirs();
        }
        mOutputPath = AudioMp3EditorApplication.AUDIO_MIXER + "/" + AudioMp3EditorUtility.getDefaultFilename("mix") + ".mp3";
        // The amix filter below uses duration=longest, so the longer input is what reaching 100
        // percent means.
        final int totalDuration = Math.max(first.duration, second.duration);
        Config.enableStatisticsCallback(new StatisticsCallback() {
            public void apply(Statistics statistics) {
                // For example, with totalDuration 200000 and a reported time of 50000, progress is
                // 50000 * 100 / 200000 = 25. A zero duration shows 0 instead of dividing by zero,
                // and values past 100 are ignored.
                int progress = totalDuration > 0 ? statistics.getTime() * 100 / totalDuration : 0;
                if (progress <= 100) {
                    circularSeekBar.setProgress(progress);
                    ProgressCountTextView.setText(progress + "%");
                }
            }
        });
        // -y overwrites any existing file at mOutputPath without prompting, and the filter mixes
        // both inputs into one stream.
        String[] command = {"-y", "-i", first.location, "-i", second.location,
                "-filter_complex", "amix=inputs=2:duration=longest", "-map_metadata", "-1", "-hide_banner", mOutputPath};
        FFmpeg.executeAsync(command, new ExecuteCallback() {
            @Override
            public void apply(long executionId, int returnCode) {
                if (returnCode == Config.RETURN_CODE_SUCCESS) {
                    complete = true;
                    // Scanning adds the new file to the media library so other screens can list
                    // it.
                    MediaScannerConnection.scanFile(AudioMixPreviewActivity.this, new String[]{mOutputPath}, null, null);
                    Intent intent = new Intent(AudioMixPreviewActivity.this, AudioPreviewActivity.class);
                    intent.putExtra("newsonguri", mOutputPath);
                    startActivity(intent);
                    // The mixer finishes here so that pressing back from the preview does not
                    // return to a finished mix.
                    finish();
                } else if (returnCode != Config.RETURN_CODE_CANCEL) {
                    complete = true;
                    // Removes whatever output ffmpeg had partly written.
                    new File(mOutputPath).delete();
                    Toast.makeText(AudioMixPreviewActivity.this, getString(R.string.process_failed), Toast.LENGTH_LONG).show();
                    finish();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (complete) {
            super.onBackPressed();
            return;
        }
        AudioMp3EditorUtility.showAlertDialog(this, getString(R.string.file_save_button_cancel), getString(R.string.cancel_mix_msg),
                getString(R.string.yes), getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Stops the running ffmpeg job; its execute callback then sees
                        // RETURN_CODE_CANCEL and does nothing.
                        FFmpeg.cancel();
                        new File(mOutputPath).delete();
                        finish();
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up button goes through the same confirmation as the back button.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
