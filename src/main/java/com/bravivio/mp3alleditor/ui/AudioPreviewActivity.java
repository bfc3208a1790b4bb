/*
 * Reads the saved file's path from the intent, shows its file name and plays it at once with a
 * MediaPlayer that is prepared synchronously. The play/pause image shows the pause icon while
 * playing and the play icon when paused or finished. If setup fails, the player is released and
 * set to null. The click handler and onDestroy both check for null, so the screen stays open but
 * silent.
 */
package com.bravivio.mp3alleditor.ui;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bravivio.mp3alleditor.R;
import com.bravivio.mp3alleditor.utils.AudioMp3EditorUtility;

import java.io.File;

/**
 * Shows the name of a file the editor has just saved ("newsonguri" holds its path) and plays it,
 * with one button that pauses and resumes.
 */
public class AudioPreviewActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private TextView PreviewFileNameTextView;
    private ImageView PlayPauseImageView;
    private MediaPlayer mediaPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_preview);
        toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle(getResources().getString(R.string.audio_preview));
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                AudioMp3EditorUtility.changeToolbarFont(this, toolbar);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }
        }
        String path = getIntent().getStringExtra("newsonguri");
        PreviewFileNameTextView = findViewById(R.id.PreviewFileNameTextView);
        PlayPauseImageView = findViewById(R.id.PlayPauseImageView);
        PreviewFileNameTextView.setText(new File(path).getName());

        mediaPlayer = new MediaPlayer();
        // When playback reaches the end, the icon returns to play. A later tap calls start, which
        // plays the file again from the beginning.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                PlayPauseImageView.setImageResource(R.drawable.ic_play_player);
            }
        });
        try {
            mediaPlayer.setDataSource(path);
            // prepare blocks until the file is ready, which is why start can follow directly.
            mediaPlayer.prepare();
            mediaPlayer.start();
            PlayPauseImageView.setImageResource(R.drawable.ic_paus_player);
        } catch (Exception e) {
            Log.e("AudioPreview", "Error playing " + path, e);
            // Any failure in setDataSource, prepare or start lands here. The player is released at
            // once and nulled so later code knows there is nothing to play.
            mediaPlayer.release();
            mediaPlayer = null;
        }

        PlayPauseImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaPlayer == null) {
                    return;
                }
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    PlayPauseImageView.setImageResource(R.drawable.ic_play_player);
                } else {
                    mediaPlayer.start();
                    PlayPauseImageView.setImageResource(R.drawable.ic_paus_player);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the player's native resources when the screen is destroyed; null means setup
        // failed.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Up behaves like back and returns to the screen that opened the preview.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
