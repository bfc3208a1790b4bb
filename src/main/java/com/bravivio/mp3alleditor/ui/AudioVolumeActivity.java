/*
 * Lets the user preview a song and pick a volume factor, then hands the job to FfmpegActivity.
 * onCreate binds the views, SetData wires the seek bars, buttons and save dialog, and SetUpPlayer
 * builds an ExoPlayer that starts playing the song at songModel.location. Volume changes go
 * through UpdateProcess, which maps seek bar progress to FinalVolume and applies it to the live
 * player so the user hears the result. The save dialog then passes FinalVolume and the chosen name
 * to StartChangeVolume. The player, isPlayerPause and the onEverySecond runnable are shared state:
 * the runnable keeps the track seek bar in step only while isPlayerPause is false, and
 * releasePlayer sets player to null so a later play tap rebuilds it.
 */
package com.bravivio.mp3alleditor.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.util.Util;
import com.google.android.gms.ads.AdView;
import com.bravivio.mp3alleditor.AudioMp3EditorApplication;
import com.bravivio.mp3alleditor.R;
import com.bravivio.mp3alleditor.models.FfmpegModel;
import com.bravivio.mp3alleditor.models.Song;
import com.bravivio.mp3alleditor.utils.AppUtils;
import com.bravivio.mp3alleditor.utils.AudioMp3EditorUtility;

import java.util.ArrayList;

public class AudioVolumeActivity extends AppCompatActivity {

    private ProgressDialog pd;

    private TextView currentplaytime, totaltime, VolumeMinTextview, VolumeMaxTextview, VolumeValueTextview, ChangeAudioVolumeTextView, VolumePointLableTextView, CancelTextView;
    private ImageView AudioAlbumArt, VolumeDownImageView, VolumeUpImageView;
    private ImageView playpausefloating;
    private SeekBar MusicProgressSeekbar, VolumeProgressSeekbar;
    private AudioManager mAudioManager;
    /**
     * Volume factor sent to FFmpeg on save. 1.0 matches the volume bar's starting position of 50,
     * since UpdateProcess maps progress p to (p + 50) / 100.
     */
    private float FinalVolume=1.0f;
    /**
     * Pauses through PausePlayer when another app takes audio focus, either for good or for a
     * while. Gaining focus back does not restart playback; the user must tap play.
     */
    AudioManager.OnAudioFocusChangeListener onAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {

            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_LOSS:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    // Pause playback
                    PausePlayer();
                    break;
            }
        }
    };

    private Song songModel;

    private LinearLayout TopbannerLayout;

    private SimpleExoPlayer player;
    private FFmpeg ffmpeg;
    /**
     * Play-when-ready flag for a new player. SetUpPlayer always sets it to true, so a rebuilt
     * player starts playing at once.
     */
    private boolean shouldAutoPlay;
    private DefaultTrackSelector trackSelector;

    private BandwidthMeter bandwidthMeter;
    private DataSource.Factory mediaDataSourceFactory;

    /**
     * True while playback is paused by the user, by focus loss or by onPause. The progress
     * runnable stops rescheduling itself once it sees true, and the play button resumes only in
     * this state.
     */
    private boolean isPlayerPause;

    private Toolbar toolbar;

    /**
     * Pauses without releasing, so the position is kept and a play tap resumes from it; does
     * nothing before a player exists or after it is released.
     */
    private void PausePlayer(){
        if (player != null) {
            player.setPlayWhenReady(false);
            isPlayerPause = true;
            playpausefloating.setImageResource(R.drawable.ic_play_player);
        }
    }

    private AdView adView;
    /**
     * Reads the player position in milliseconds and copies it to the track seek bar and the
     * elapsed-time label, then posts itself again after 1 ms. When paused it removes its pending
     * posts and the loop ends, so each resume must post it again.
     */
    private Runnable onEverySecond = new Runnable() {
        @Override
        public void run() {
            if (player != null) {
                if (!isPlayerPause) {
                    MusicProgressSeekbar.postDelayed(onEverySecond, 1);
                    MusicProgressSeekbar.setProgress((int) player.getCurrentPosition());
                    currentplaytime.setText(getDuration(player.getCurrentPosition()));
                } else {
                    MusicProgressSeekbar.removeCallbacks(onEverySecond);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audiovolume);

        toolbar = findViewById(R.id.toolbar);

        if (toolbar != null) {
            toolbar.setTitle(getResources().getString(R.string.audio_volume));

            setSupportActionBar(toolbar);

            if (getSupportActionBar() != null) {
                AudioMp3EditorUtility.changeToolbarFont(this, toolbar);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }
        }

        // Needed by initializePlayer and the focus listener, so it must be set before SetUpPlayer
        // runs at the end of onCreate.
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // Song chosen on the previous screen. SetData, the player and the save step all read it
        // and assume it is present.
        songModel = getIntent().getParcelableExtra("songmodel");

        AudioAlbumArt = findViewById(R.id.AudioAlbumArt);
        MusicProgressSeekbar = findViewById(R.id.MusicProgressSeekbar);
        currentplaytime = findViewById(R.id.currentplaytime);
        CancelTextView = findViewById(R.id.CancelTextView);
        CancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        totaltime = findViewById(R.id.totaltime);
        TopbannerLayout = findViewById(R.id.TopbannerLayout);

        VolumeMinTextview = findViewById(R.id.VolumeMinTextview);
        playpausefloating = findViewById(R.id.PlayPauseImageView);
        VolumeMaxTextview = findViewById(R.id.VolumeMaxTextview);
        VolumeValueTextview = findViewById(R.id.VolumeValueTextview);
        VolumeProgressSeekbar = findViewById(R.id.VolumeProgressSeekbar);
        VolumeDownImageView = findViewById(R.id.VolumeDownImageView);
        ChangeAudioVolumeTextView = findViewById(R.id.ChangeAudioVolumeTextView);
        VolumePointLableTextView = findViewById(R.id.VolumePointLableTextView);
        VolumeUpImageView = findViewById(R.id.VolumeUpImageView);

        // The banner is added only when a connection is found and the application returns a view.
        // Otherwise adView stays null, which the lifecycle methods check.
        if (AudioMp3EditorUtility.CheckInternet(AudioVolumeActivity.this)) {
            adView = AudioMp3EditorApplication.GetSmartBannerView(AudioVolumeActivity.this);
            if (adView != null) {
                TopbannerLayout.addView(adView);
            }
        }

        AudioMp3EditorUtility.setFont(totaltime, "light.ttf");
        AudioMp3EditorUtility.setFont(currentplaytime, "light.ttf");

        AudioMp3EditorUtility.setFont(VolumeValueTextview, "light.ttf");
        AudioMp3EditorUtility.setFont(VolumeMinTextview, "light.ttf");
        AudioMp3EditorUtility.setFont(VolumeMaxTextview, "light.ttf");
        AudioMp3EditorUtility.setFont(VolumePointLableTextView, "light.ttf");

        AudioMp3EditorUtility.setFont(CancelTextView, "default.ttf");
        AudioMp3EditorUtility.setFont(ChangeAudioVolumeTextView, "default.ttf");

        // SetData must run first because it sets the track seek bar's max from the song duration
        // before the player starts moving its progress.
        SetData();
        SetUpPlayer();
    }

    private void SetData() {
        // A failure to load album art is only logged; the placeholder stays and the rest of the
        // setup goes on.
        try {
            Glide.with(AudioVolumeActivity.this)
                    .load(AudioMp3EditorUtility.getAlbumArtUri(songModel.albumId).toString())
                    .placeholder(R.drawable.ic_placeholder)
                    .animate(android.R.anim.fade_in)
                    .crossFade()
                    .into(AudioAlbumArt);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The volume bar spans 0 to 350, so through UpdateProcess the factor runs from 0.5 to 4.0.
        // A progress of 50 puts it at 1.0, the unchanged level.
        VolumeProgressSeekbar.setMax(350);
        VolumeProgressSeekbar.setProgress(50);

        // The track bar works in milliseconds, the same unit as player.getCurrentPosition and
        // player.seekTo, so progress values pass straight through.
        MusicProgressSeekbar.setMax(songModel.duration);
        totaltime.setText(getDuration(Long.valueOf(songModel.duration)));

        VolumeProgressSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user are handled here. The buttons call setProgress, which
                // arrives here with fromUser false, and then call UpdateProcess themselves, so
                // each change is applied once.
                if (fromUser) {
                    UpdateProcess(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        VolumeDownImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The buttons step by 10, and down stops at 0. The up button acts only below 200,
                // although dragging can reach 350.
                if (VolumeProgressSeekbar.getProgress() > 0) {
                    int progress = Math.max(VolumeProgressSeekbar.getProgress() - 10, 0);
                    VolumeProgressSeekbar.setProgress(progress);
                    UpdateProcess(progress);
                }

            }
        });

        VolumeUpImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (VolumeProgressSeekbar.getProgress() < 200) {
                    int progress = VolumeProgressSeekbar.getProgress() + 10;
                    VolumeProgressSeekbar.setProgress(progress);
                    UpdateProcess(progress);
                }
            }
        });

        MusicProgressSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Seeking only on user drags keeps the runnable's own setProgress calls from
                // seeking the player to where it already is.
                if (fromUser) {
                    if (player != null) {
                        player.seekTo(progress);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        playpausefloating.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (player != null) {
                    if (isPlayerPause) {
                        playpausefloating.setImageResource(R.drawable.ic_paus_player);
                        player.setPlayWhenReady(true);
                        isPlayerPause = false;
                        // Restarts the progress runnable, which ended itself when it saw the
                        // paused state.
                        MusicProgressSeekbar.postDelayed(onEverySecond, 10);
                    } else {
                        PausePlayer();
                    }
                } else {
                    // With no player, as after releasePlayer, a tap builds and starts a new one
                    // from the beginning instead of resuming.
                    SetUpPlayer();
                }
            }
        });

        ChangeAudioVolumeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Dialog SaveDialog = new Dialog(AudioVolumeActivity.this, R.style.PlayerDialog);
                SaveDialog.setContentView(R.layout.editor_filesave_popup);

                TextView useAsTextView = SaveDialog.findViewById(R.id.useas);
                final EditText FileNameEditText = SaveDialog.findViewById(R.id.filename);
                FileNameEditText.setText(AudioMp3EditorUtility.getDefaultFilename(" volume "));

                final Spinner SaveTypeSpinner = SaveDialog.findViewById(R.id.ringtone_type);
                final TextView NameError = SaveDialog.findViewById(R.id.mp3CutnameError);
                TextView saveTextView = SaveDialog.findViewById(R.id.save);
                TextView cancelTextView = SaveDialog.findViewById(R.id.cancel);

                LinearLayout yesLayout = SaveDialog.findViewById(R.id.linear_yes);
                LinearLayout noLayout = SaveDialog.findViewById(R.id.linear_no);

                AudioMp3EditorUtility.setFont(FileNameEditText, "light.ttf");
                AudioMp3EditorUtility.setFont(NameError, "light.ttf");
                AudioMp3EditorUtility.setFont(useAsTextView, "light.ttf");

                AudioMp3EditorUtility.setFont(cancelTextView, "default.ttf");
                AudioMp3EditorUtility.setFont(saveTextView, "default.ttf");

                AudioMp3EditorUtility.textchangeListnerOnEdittext(FileNameEditText, NameError);

                // Save-type choices. The selected text is read when saving and passed to
                // StartChangeVolume.
                ArrayList<String> list = new ArrayList<String>();
                list.add(getResources().getString(R.string.save_type_music));
                list.add(getResources().getString(R.string.save_type_alarm));
                list.add(getResources().getString(R.string.save_type_notification));
                list.add(getResources().getString(R.string.save_type_ringtone));

                // Applies the light font both to the closed spinner and to each dropdown row.
                ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(AudioVolumeActivity.this, R.layout.spinner_default_view, list) {
                    @Override
                    public View getDropDownView(int position, View convertView, ViewGroup parent) {
                        View v = super.getDropDownView(position, convertView, parent);
                        AudioMp3EditorUtility.setFont(v, "light.ttf");
                        return v;
                    }

                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        View v = super.getView(position, convertView, parent);
                        AudioMp3EditorUtility.setFont(v, "light.ttf");
                        return v;
                    }
                };

                spinnerAdapter.setDropDownViewResource(R.layout.spinner_layout);
                SaveTypeSpinner.setAdapter(spinnerAdapter);

                noLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SaveDialog.dismiss();
                    }
                });

                yesLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        String FileName = FileNameEditText.getText().toString().trim();
                        String selecteditemtext = SaveTypeSpinner.getSelectedItem().toString();
                        // A name that is empty after trimming keeps the dialog open, shows the
                        // error text and puts focus back in the field. Otherwise the dialog closes
                        // before processing starts.
                        if (FileName.length() != 0) {
                            SaveDialog.dismiss();
                            StartChangeVolume(FileName, selecteditemtext);
                        } else {
                            NameError.setText(getResources().getString(R.string.enter_track_name));
                            FileNameEditText.requestFocus();
                        }
                    }
                });

                SaveDialog.show();
            }
        });

    }

    /**
     * Changes only the preview. The saved file gets its level from FinalVolume through FFmpeg.
     */
    private void SetPlayerVolume(float volume) {
        if (player != null) {
            player.setVolume(volume);
        }
    }

    /**
     * Builds the data source factory the media source reads through, then creates and starts the
     * player. Called from onCreate and again from the play button after a release.
     */
    private void SetUpPlayer() {

        shouldAutoPlay = true;
        bandwidthMeter = new DefaultBandwidthMeter();
        mediaDataSourceFactory = new DefaultDataSourceFactory(
                this, Util.getUserAgent(this, "mediaPlayerSample"),(TransferListener) bandwidthMeter
        );

        initializePlayer();

    }

    /**
     * Builds the FFmpeg job and opens FfmpegActivity for it with no transition animation. The
     * output keeps the source file's extension, including the dot: a location ending in "song.m4a"
     * gives ".m4a".
     */
    private void StartChangeVolume(String FileName, String selecteditemtext) {
        String type = "";
        try {
            type = songModel.location.substring(songModel.location.lastIndexOf("."), songModel.location.length());
        } catch (IndexOutOfBoundsException ex) {
            ex.printStackTrace();
            type = ".mp3";
        }

        // The output path is built from the volume folder constant, the user's name and the
        // extension.
        String SaveFileName = AudioMp3EditorUtility.makeFilepath(AudioMp3EditorApplication.AUDIO_VOLUME, FileName, type);

        FfmpegModel ffmpegModel = new FfmpegModel();
        ffmpegModel.setActionType(AppUtils.AUDIO_ACTION_AUDIO_VOLUME);
        ffmpegModel.setInputFilename(FileName);
        ffmpegModel.setOutputPath(SaveFileName);
        ffmpegModel.setSong(songModel);
        ffmpegModel.setOutputDuration(songModel.duration);
        // Carries the factor last set by UpdateProcess, or 1.0 if the volume was never changed.
        ffmpegModel.setAudioVolume(FinalVolume);

        Intent FffmpegActivityIntent = new Intent(AudioVolumeActivity.this, FfmpegActivity.class);
        FffmpegActivityIntent.putExtra("ff_model", ffmpegModel);
        startActivity(FffmpegActivityIntent);
        overridePendingTransition(0, 0);

    }

    /**
     * Maps progress to a factor by adding 50 and dividing by 100: 0 gives 0.5, 150 gives 2.0 and
     * 350 gives 4.0. The new factor is shown as text, kept in FinalVolume for saving and applied
     * to the preview player.
     */
    private void UpdateProcess(int progress) {
        progress = progress + 50;
        FinalVolume =  progress / 100f;
        VolumeValueTextview.setText("" + FinalVolume);
        SetPlayerVolume(FinalVolume);
    }

    /**
     * Builds a player only when none exists, so repeat calls do nothing while one is live. It
     * requests transient audio focus, prepares the song with play-when-ready taken from
     * shouldAutoPlay, marks the state as playing and starts the progress runnable from position 0.
     */
    private void initializePlayer() {
        if (player == null) {
            mAudioManager.requestAudioFocus(onAudioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
            trackSelector = new DefaultTrackSelector(trackSelectionFactory);

            player = ExoPlayerFactory.newSimpleInstance(this, new DefaultTrackSelector(), new DefaultLoadControl());
            player.addListener(new Player.EventListener() {
                @Override
                public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

                }

                @Override
                public void onLoadingChanged(boolean isLoading) {
                }

                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                    // Focus is requested again on each state change while playback is wanted, so
                    // playing again after a focus loss takes focus back.
                    if (playWhenReady){
                        mAudioManager.requestAudioFocus(onAudioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                    }
                }

                @Override
                public void onRepeatModeChanged(int repeatMode) {
                }

                @Override
                public void onPlayerError(ExoPlaybackException error) {
                }

                @Override
                public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
                }
            });


            player.setPlayWhenReady(shouldAutoPlay);
            DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
            // Plays the song straight from the path or URI in songModel.location. The null handler
            // and listener mean no load events are reported.
            ExtractorMediaSource mediaSource = new ExtractorMediaSource(Uri.parse(songModel.location), mediaDataSourceFactory, extractorsFactory, null, null);
            player.prepare(mediaSource);

            isPlayerPause = false;
            MusicProgressSeekbar.postDelayed(onEverySecond, 1);
            MusicProgressSeekbar.setProgress(0);
            playpausefloating.setImageResource(R.drawable.ic_paus_player);

        }
    }

    /**
     * Frees the player and sets it to null, which the other methods test before touching it.
     * isPlayerPause goes back to false for the next player.
     */
    private void releasePlayer() {
        if (player != null) {
            shouldAutoPlay = player.getPlayWhenReady();
            player.release();
            player = null;
            isPlayerPause = false;
            trackSelector = null;
        }
    }

    /**
     * Formats milliseconds as mm:ss, or as hh:mm:ss once there is at least one hour, with hours
     * wrapping at 24. For example, 125000 gives "02:05", and 3725000 is 1 h 2 min 5 s, giving
     * "01:02:05".
     */
    public String getDuration(final Long soundDuration) {
        int seconds = (int) (soundDuration / 1000L) % 60;
        int minutes = (int) ((soundDuration / 60000L) % 60);
        int hours = (int) ((soundDuration / 3600000L) % 24);
        if (hours == 0) {
            return String.format("%02d:%02d", minutes, seconds);
        } else if (hours != 0) {
            return String.format("%02d:%02d:%02d", hours, minutes, seconds);
        } else {
            return "";
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Releasing here stops playback as the screen closes. onDestroy calls releasePlayer too,
        // which then does nothing because player is already null.
        super.onBackPressed();
        releasePlayer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adView != null) {
            adView.destroy();
        }
        releasePlayer();
        // Focus is given up only when the activity is destroyed, after the player is released.
        mAudioManager.abandonAudioFocus(onAudioFocusChangeListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen pauses playback. onResume resumes only the banner, so playback stays
        // paused until the user taps play.
        PausePlayer();
        if (adView != null){
            adView.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }
}
