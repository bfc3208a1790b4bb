/*
 * Runs the now-playing screen: it reads track, artist, duration, position and shuffle/repeat modes
 * from the static MusicPlayer facade and sends user actions (play/pause, seek, skip, shuffle,
 * repeat, volume) back to it. onCreate wires the views and listeners, then calls onUpdate, which
 * also runs on resume and on each meta-change callback to refresh title, art, total time and the
 * play/pause icon. A MediaObserver loop on a background thread posts a progress refresh to the UI
 * thread every 200 ms. It shares its volatile run flag and the userTouchingProgressBar field with
 * the activity. The volume seek bar's listener is the one place that sets the music stream volume;
 * its drag, the two volume icons and the hardware volume keys all reach it through setProgress.
 */
package com.bravivio.mp3alleditor.ui;

import android.animation.ObjectAnimator;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.bravivio.mp3alleditor.AudioMp3EditorApplication;
import com.bravivio.mp3alleditor.MusicPlayer;
import com.bravivio.mp3alleditor.MusicService;
import com.bravivio.mp3alleditor.R;
import com.bravivio.mp3alleditor.fragment.SleepTimerAudioSegment;
import com.bravivio.mp3alleditor.listeners.MusicStateListener;
import com.bravivio.mp3alleditor.models.Song;
import com.bravivio.mp3alleditor.utils.AudioMp3EditorUtility;
import com.bravivio.mp3alleditor.view.CircleImageView;
import com.bravivio.mp3alleditor.widget.MusicVisualizer;
import com.bravivio.mp3alleditor.widget.PlayPauseDrawable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

public class AudioPlayingActivity extends AudioParentActivity implements View.OnClickListener {


    /**
     * Base content URI for album art looked up by album id; getUri appends the id to it.
     */
    private static final Uri sArtworkUri = Uri
            .parse("content://media/external/audio/albumart");

    /**
     * One observer serves the activity's whole life; only its thread wrapper is replaced, and its
     * run flag says whether a loop is live.
     */
    private final MediaObserver observer = new MediaObserver(this);
    private Thread observerThread = new Thread(observer);
    /**
     * Set while the user drags the progress thumb, so the observer's periodic setProgress does not
     * pull the thumb back under their finger.
     */
    private boolean userTouchingProgressBar = false;

    private SeekBar MusicProgress, volumeBar;
    private TextView SongName, SongArtst;
    private ImageView PlayButton, NextButton, PrevButton, volumeimage, volumemuteimage, ShuffleButton, RepeateButton;
    private MusicVisualizer visualizer;
    private AudioManager audioManager;
    private TextView totaltime, currentplaytime;
    private CircleImageView BackImageview;
    private PlayPauseDrawable playPauseDrawable = new PlayPauseDrawable();
    private FloatingActionButton playPauseFloating;
    private long durations;
    private Song lastPlaying;
    /**
     * Set by the floating play/pause tap so that the next onUpdate skips reloading album art.
     * onUpdate clears it again every time.
     */
    private boolean duetoplaypause = false;
    /**
     * Read from the "from_service" extra at the end of onCreate; it decides where back navigation
     * goes.
     */
    private boolean IsFromService = false;
    private Toolbar toolbar;
    private LinearLayout NowPlayingAdLayout;
    private AdView NowPlayingAdView;


    private final View.OnClickListener mFLoatingButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Raised before playOrPause runs, so the meta update that the play-state change
            // triggers keeps the current album art.
            duetoplaypause = true;
            playPauseDrawable.transformToPlay(true);
            playPauseDrawable.transformToPause(true);
            // The handler is created on the UI thread, so playOrPause runs there 250 ms after the
            // tap, while the drawable animates.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    MusicPlayer.playOrPause();
                }
            }, 250);
        }
    };


    private void initControls() {
        try {
            // The bar's range mirrors the music stream's index range, so a progress value maps one
            // to one to a volume index.
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            volumeBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
            // The initial progress is set before the listener is attached, so this sync does not
            // call setStreamVolume.
            volumeBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

            volumeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    try {
                        // Flags of 0 change the volume without showing the system volume panel.
                        // The call fires for user drags and for every programmatic setProgress.
                        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void showSnackbar(String msg) {

        // Anchored to the toolbar, so this runs only after onCreate has found it.
        Snackbar snackbar = Snackbar.make(toolbar, msg, Snackbar.LENGTH_SHORT);
        snackbar.getView().setBackgroundColor(Color.WHITE);
        snackbar.show();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int action = event.getAction();
        int keyCode = event.getKeyCode();
        switch (keyCode) {
            // Volume keys are consumed on both key down and key up, so the system does not also
            // change the volume. Only key down moves the bar one step, and the bar's listener
            // applies it.
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (action == KeyEvent.ACTION_DOWN) {
                    // SeekBar clamps progress to 0..max. At the maximum index, for example, +1
                    // leaves the bar, and so the volume, unchanged.
                    volumeBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) + 1);
                }
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (action == KeyEvent.ACTION_DOWN) {
                    volumeBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) - 1);
                }
                return true;
            default:
                return super.dispatchKeyEvent(event);
        }

    }


    /**
     * A negative album id falls back to the per-song album art path built from songId; otherwise
     * the album id is appended to sArtworkUri.
     */
    public Uri getUri(Long songId, Long albumId) {

        return albumId < 0
                ? Uri.parse("content://media/external/audio/media/"
                + songId + "/albumart") : ContentUris.withAppendedId(
                sArtworkUri, albumId);
    }

    @Override
    public void onBackPressed() {

        // When the screen was opened with the service flag, AudioPlayerActvity is started before
        // this one finishes, so back lands on the player instead of leaving the app's task.
        if (IsFromService) {
            Intent intent = new Intent(this, AudioPlayerActvity.class);
            startActivity(intent);
            finish();
        } else
            finish();

    }

    /**
     * One listener serves every control button and tells them apart by view identity; the floating
     * button has its own listener.
     */
    public void onClick(final View v) {

        if (v == PlayButton) {
            MusicPlayer.playOrPause();
        } else if (v == volumeimage) {
            // Both volume icons only move the bar, 0 for mute or max for full, and the bar's
            // listener applies the new stream volume.
            volumeBar.setProgress(0);
        } else if (v == volumemuteimage) {
            volumeBar.setProgress(volumeBar.getMax());
        } else if (v == PrevButton) {
            MusicPlayer.previous(this, false);
        } else if (v == NextButton) {
            MusicPlayer.next();
        } else if (v == ShuffleButton) {
            // The mode is read back after cycling, so the snackbar and the alpha reflect what the
            // service actually chose. Alpha 255 marks the mode as on and 100 as off.
            MusicPlayer.cycleShuffle();
            if (MusicPlayer.getShuffleMode() != MusicService.SHUFFLE_NONE) {
                showSnackbar(getResources().getString(R.string.confirm_enable_shuffle));
                ShuffleButton.setAlpha(255);
            } else {
                showSnackbar(getResources().getString(R.string.confirm_disable_shuffle));
                ShuffleButton.setAlpha(100);
            }
        } else if (v == RepeateButton) {
            // After cycling, REPEAT_NONE shows the plain icon dimmed and REPEAT_CURRENT swaps to
            // the repeat-one icon. The REPEAT_ALL branch only raises the alpha.
            MusicPlayer.cycleRepeat();
            if (MusicPlayer.getRepeatMode() == MusicService.REPEAT_NONE) {
                RepeateButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_24dp));
                showSnackbar(getResources().getString(R.string.disable_repeat));
                RepeateButton.setAlpha(100);

            } else if (MusicPlayer.getRepeatMode() == MusicService.REPEAT_CURRENT) {
                showSnackbar(getResources().getString(R.string.enable_repeat_one));
                RepeateButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_24dp));
            } else if (MusicPlayer.getRepeatMode() == MusicService.REPEAT_ALL) {
                showSnackbar(getResources().getString(R.string.enable_repeat));
                RepeateButton.setAlpha(255);

            }

        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_now_playing);
        toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle(getResources().getString(R.string.mp3all_songplayer));
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                AudioMp3EditorUtility.changeToolbarFont(this, toolbar);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }
        }
        // The banner ad is added only when a network is available and the factory returns a view;
        // otherwise the layout stays empty and NowPlayingAdView stays null.
        NowPlayingAdLayout = findViewById(R.id.NowPlayingAdLayout);
        if (AudioMp3EditorApplication.isNetworkAvailable(this)) {
            NowPlayingAdView = AudioMp3EditorApplication
                    .GetSmartBannerView(this);
            if (NowPlayingAdView != null)
                NowPlayingAdLayout.addView(NowPlayingAdView);

        }
        BackImageview = findViewById(R.id.album_art);
        MusicProgress = findViewById(R.id.MusicProgress);
        volumeBar = findViewById(R.id.volumeBar);
        SongName = findViewById(R.id.songTitle);
        SongArtst = findViewById(R.id.songsubTitle);

        PlayButton = findViewById(R.id.playSong);
        NextButton = findViewById(R.id.nextSong);
        PrevButton = findViewById(R.id.prevSong);
        ShuffleButton = findViewById(R.id.shuffle);
        volumeimage = findViewById(R.id.volumeimage);
        volumemuteimage = findViewById(R.id.volumemuteimage);

        currentplaytime = findViewById(R.id.currentplaytime);
        visualizer = findViewById(R.id.visualizer);
        totaltime = findViewById(R.id.totaltime);

        AudioMp3EditorUtility.setFont(totaltime, "light.ttf");
        AudioMp3EditorUtility.setFont(currentplaytime, "light.ttf");

        AudioMp3EditorUtility.setFont(SongArtst, "light.ttf");
        AudioMp3EditorUtility.setFont(SongName, "default.ttf");

        AudioMp3EditorUtility.setFont(totaltime, "light.ttf");

        visualizer.setColor(getResources().getColor(R.color.white));
        RepeateButton = findViewById(R.id.RepeateInmagView);
        // initControls dereferences volumeBar, so it is skipped when the layout has no volume bar.
        if (volumeBar != null)
            initControls();

        PlayButton.setOnClickListener(this);
        PrevButton.setOnClickListener(this);
        NextButton.setOnClickListener(this);
        volumeimage.setOnClickListener(this);
        volumemuteimage.setOnClickListener(this);
        ShuffleButton.setOnClickListener(this);
        RepeateButton.setOnClickListener(this);


        // Progress is in milliseconds, since onUpdate sets max to the duration in ms. Only changes
        // made by the user seek; the observer's setProgress calls pass fromUser false.
        MusicProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onStopTrackingTouch(final SeekBar bar) {
                userTouchingProgressBar = false;
            }

            public void onStartTrackingTouch(final SeekBar bar) {
                userTouchingProgressBar = true;
            }

            public void onProgressChanged(final SeekBar bar, final int progress, final boolean fromUser) {
                if (fromUser) {
                    MusicPlayer.seek(progress);
                }
            }
        });

        playPauseFloating = findViewById(R.id.playpausefloating);
        playPauseFloating.setBackgroundColor(getResources().getColor(R.color.white));
        if (playPauseFloating != null) {
            playPauseFloating.setOnClickListener(mFLoatingButtonListener);
        }

        // Restores the repeat and shuffle indicators from the service's current modes, using the
        // same icon and alpha rules as onClick.
        if (MusicPlayer.getRepeatMode() == MusicService.REPEAT_NONE) {
            RepeateButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_24dp));
            RepeateButton.setAlpha(100);
        } else if (MusicPlayer.getRepeatMode() == MusicService.REPEAT_CURRENT) {
            RepeateButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_repeat_one_24dp));
        } else if (MusicPlayer.getRepeatMode() == MusicService.REPEAT_ALL) {
            RepeateButton.setAlpha(255);
        }

        if (playPauseFloating != null) {
            playPauseDrawable.setColorFilter((Color.parseColor("#0d2541")), PorterDuff.Mode.MULTIPLY);
            playPauseFloating.setImageDrawable(playPauseDrawable);
            // Passing false sets the icon to the current state without animating.
            if (MusicPlayer.isPlaying()) {
                playPauseDrawable.transformToPause(false);
            } else {
                playPauseDrawable.transformToPlay(false);
            }
        }

        if (MusicPlayer.getShuffleMode() != MusicService.SHUFFLE_NONE) {
            ShuffleButton.setAlpha(255);
        } else {
            ShuffleButton.setAlpha(100);
        }
        // The first refresh runs here, before the intent extra is read; it loads the track data
        // and starts the observer loop.
        onUpdate();
        if (getIntent() != null && getIntent().getExtras() != null) {
            IsFromService = getIntent().getExtras().getBoolean("from_service");
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_now_playing, menu);
        // The sleep timer item is inflated but hidden, so the menu shows only the remaining
        // entries.
        menu.findItem(R.id.MenuSleepTimer).setVisible(false);

        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the observer loop after its current sleep, so it stops posting updates for a
        // destroyed activity.
        observer.stop();
        if (NowPlayingAdView != null) {
            NowPlayingAdView.destroy();
        }
    }

    @Override
    public void onMetaChanged() {
        super.onMetaChanged();
        // Each track or state change from the service refreshes the whole screen through onUpdate.
        onUpdate();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.MenuEqualizer:
                startActivity(new Intent(AudioPlayingActivity.this, EqualizerActivity.class));
                return true;
            case R.id.MenuSleepTimer:
                try {
                    // Errors while creating or showing the dialog are logged and the item is still
                    // reported as handled.
                    SleepTimerAudioSegment dialog = new SleepTimerAudioSegment().newInstance();
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    dialog.show(ft, "dialog_sleeptimer_fragment");
                } catch (Exception e) {
                    Log.e("LOG_TAG", "exception", e);
                }

                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (NowPlayingAdView != null) {
            NowPlayingAdView.pause();
        }
    }

    @Override
    public void onResume() {

        super.onResume();
        onUpdate();
        if (NowPlayingAdView != null) {
            NowPlayingAdView.resume();
        }
    }


    public void onUpdate() {
        // Art is reloaded for real track changes. Glide shows the placeholder when the album art
        // URI fails to load.
        if (!duetoplaypause) {
            Glide.with(this).load(AudioMp3EditorUtility.getAlbumArtUri(MusicPlayer.getCurrentAlbumId()).toString())
                    .dontAnimate().error(R.drawable.ic_placeholder).into(BackImageview);
        }
        duetoplaypause = false;
        SongName.setText(MusicPlayer.getTrackName());
        SongArtst.setText(MusicPlayer.getArtistName());
        // The cast to int is needed because SeekBar takes an int max. The same millisecond value
        // is formatted below for the total time label.
        MusicProgress.setMax((int) MusicPlayer.duration());
        long duration = MusicPlayer.duration();
        durations = duration;
        String songTime;
        // Hours appear only when the track is at least an hour long. For example, 3725000 ms gives
        // 1 h, 62 − 60 = 2 min and 3725 − 3720 = 5 s, so the label is "01:02:05", while 185000 ms
        // gives "03:05".
        if (TimeUnit.MILLISECONDS.toHours(duration) > 0) {
            songTime = String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(duration),
                    TimeUnit.MILLISECONDS.toMinutes(duration) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(duration)),
                    TimeUnit.MILLISECONDS.toSeconds(duration) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration)));
        } else {
            songTime = String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(duration) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(duration)),
                    TimeUnit.MILLISECONDS.toSeconds(duration) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(duration)));
        }

        totaltime.setText(songTime);
        // A Thread cannot be started twice, so a new one wraps the same observer whenever the loop
        // is not running. The flag is raised here, before the thread starts, so a stop() that
        // comes before the thread runs is not undone by it.
        if (!observer.isRunning()) {
            observer.run = true;
            observerThread = new Thread(observer);
            observerThread.start();
        }

        // Every refresh ends by syncing the floating play/pause icon and the visualizer fade with
        // the current play state.
        if (playPauseFloating != null)
            updatePlayPauseFloatingButton();
    }


    /**
     * Background loop that keeps the position label and progress bar current. It also implements
     * the music state callback interface, and only its meta callback acts.
     */
    private class MediaObserver implements Runnable, MusicStateListener {

        private AudioPlayingActivity parent;
        /**
         * Runs on the UI thread through runOnUiThread, because views may only be touched there. It
         * reads the position in ms and formats it the same way onUpdate formats the duration.
         */
        private final Runnable updater = new Runnable() {
            @Override
            public void run() {
                try {
                    int position = (int) MusicPlayer.position();
                    // While the thumb is being dragged, neither the bar nor the time label is
                    // updated. Any exception during a tick is dropped, so the loop goes on to the
                    // next tick.
                    if (!parent.userTouchingProgressBar) {
                        parent.MusicProgress.setProgress(position);
                        String songTime;
                        if (TimeUnit.MILLISECONDS.toHours(position) > 0) {
                            songTime = String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(position),
                                    TimeUnit.MILLISECONDS.toMinutes(position) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(position)),
                                    TimeUnit.MILLISECONDS.toSeconds(position) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(position)));
                        } else {
                            songTime = String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(position) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(position)),
                                    TimeUnit.MILLISECONDS.toSeconds(position) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(position)));
                        }
                        parent.currentplaytime.setText(songTime);
                    }
                } catch (Exception ignored) {
                }
            }
        };
        /**
         * Volatile so that stop(), called on the UI thread, is seen by the background loop on its
         * next check.
         */
        private volatile boolean run;

        MediaObserver(AudioPlayingActivity parent) {
            this.parent = parent;
        }

        public boolean isRunning() {
            return run;
        }

        @Override
        public void onMetaChanged() {
            // The flag follows the play state, and before remembers its previous value so the body
            // reacts only to a change from stopped to playing.
            boolean before = run;
            run = MusicPlayer.isPlaying();
            if (!before && run)
                parent.observerThread.run();
        }

        @Override
        public void onPlaylistChanged() {

        }

        @Override
        public void restartLoader() {

        }

        public void run() {
            // run is raised by onUpdate before the thread starts. stop() ends the loop after the
            // current sleep.
            // Refresh the progress display every 200 ms while running
            while (run) {
                runOnUiThread(updater);
                try {
                    Thread.sleep(200);
                } catch (Exception ignored) {
                }
            }
        }

        public void stop() {
            run = false;
        }
    }

    /**
     * Copies the stream into memory in 1024-byte chunks until read returns -1. The caller keeps
     * ownership of the input stream, which is not closed here.
     */
    public byte[] toByteArray(InputStream input) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int read = 0;
        while (read != -1) {
            read = input.read(buffer);
            if (read != -1) {
                output.write(buffer, 0, read);
            }
        }
        output.close();
        return output.toByteArray();
    }

    /**
     * Plays a 1400 ms fade of the visualizer: in from 0 to 1 when playing, out from 1 to 0 when
     * paused. The icon switches without its own animation.
     */
    public void updatePlayPauseFloatingButton() {
        if (MusicPlayer.isPlaying()) {
            playPauseDrawable.transformToPause(false);
            ObjectAnimator alpha = ObjectAnimator.ofFloat(visualizer, "alpha", 0f, 1f);
            alpha.setDuration(1400);
            alpha.start();

        } else {
            ObjectAnimator alpha = ObjectAnimator.ofFloat(visualizer, "alpha", 1f, 0f);
            alpha.setDuration(1400);
            playPauseDrawable.transformToPlay(false);
            alpha.start();
        }
    }


}
