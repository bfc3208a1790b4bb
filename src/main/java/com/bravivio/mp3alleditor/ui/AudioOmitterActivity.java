/*
 * Plays a chosen song and lets the user mark a range to cut out of it, then produces the song
 * without that range. A MediaPlayer plays the file while a runnable that fires once a second
 * copies its position onto a progress seekbar. A two-thumb range seekbar and four step buttons
 * move the range ends, and each step seeks the player to the range start and pauses it. Saving
 * runs one ffmpeg command that writes the audio before the range and the audio after it as two
 * temporary files. The media scanner indexes each file in turn, both are loaded back as Song
 * records, and their paths, summed duration and an output path go to FfmpegActivity. The player,
 * the paused flag and the progress runnable are shared by the click handlers and lifecycle
 * methods, which stop the ticks and release the player before splitting or leaving.
 */
package com.bravivio.mp3alleditor.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.media.MediaScannerConnection.MediaScannerConnectionClient;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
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
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.google.android.gms.ads.AdView;
import com.bravivio.mp3alleditor.AudioMp3EditorApplication;
import com.bravivio.mp3alleditor.R;
import com.bravivio.mp3alleditor.listeners.OnRangeSeekbarChangeListener;
import com.bravivio.mp3alleditor.models.FfmpegModel;
import com.bravivio.mp3alleditor.models.Song;
import com.bravivio.mp3alleditor.musicdataloaders.SongLoader;
import com.bravivio.mp3alleditor.utils.AppUtils;
import com.bravivio.mp3alleditor.utils.AudioMp3EditorUtility;
import com.bravivio.mp3alleditor.utils.PreferencesUtility;
import com.bravivio.mp3alleditor.view.CrystalRangeSeekbar;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

public class AudioOmitterActivity extends AppCompatActivity {
    private ImageView AudioAlbumArt;
    private SeekBar MusicProgressSeekbar;
    private TextView currentplaytime;
    private TextView totaltime;
    private ImageView PlayPauseImageView,MinusStartImageView,MinusEndImageView;
    private ImageView PlusStartImageView,PlusEndImageView;

    private TextView MutePointLableTextView,MuteAudionowTextView,DurationGapTextView;
    private TextView LeftDurationTextview,RightDurationTextview;
    /**
     * Two-thumb range marking the span to remove. Its values use the same millisecond unit as
     * songModel.duration. They start at 0 and the full duration, and the left value doubles as the
     * seek target for previews.
     */
    private CrystalRangeSeekbar MuteProgressSeekbar;
    private AdView adView;
    private LinearLayout TopbannerLayout;
    /**
     * Created anew for each save and dismissed by whichever callback ends that save: ffmpeg
     * failure, the end of the scan chain, or the already-running exception.
     */
    private ProgressDialog pd;
    /**
     * Read from the "songmodel" intent extra. onCreate uses its duration, location, title and
     * albumId without a null check, so the starting intent must carry it.
     */
    private Song songModel;
    //Toolbar
    private Toolbar toolbar;
    private TextView CancelTextView;
    /**
     * Null until PlayMediaPlayer builds it, and null again after a split, a back press or destroy;
     * every handler checks for null before touching it.
     */
    private MediaPlayer mediaPlayer;
    private AudioManager mAudioManager;

    /**
     * Obtained once by loadFFMpegBinary at the end of onCreate and used later by
     * FirstSplitCommand.
     */
    private FFmpeg ffmpeg;
    /**
     * True only between PausePlayer and the next resume, split or back press. It selects the play
     * button's resume branch, where start() continues from the current position instead of
     * rebuilding the player.
     */
    private boolean isPause;
    /**
     * Pauses playback only on a permanent focus loss. Transient losses and focus gains fall
     * through the switch untouched, so playback is never resumed automatically.
     */
    private AudioManager.OnAudioFocusChangeListener onAudioFocusChangeListener =
            new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int focusChange) {
                    switch (focusChange) {
                        case AudioManager.AUDIOFOCUS_LOSS:
                            if (mediaPlayer != null) {
                                PausePlayer();
                            }
                            break;
                    }
                }
            };


    /**
     * Progress tick: while the player is playing, it re-posts itself one second later and copies
     * the position to the seekbar and time label. Once playback stops or pauses, it removes itself
     * and the chain ends, so every start or resume must post it again.
     */
    private Runnable onEverySecond = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    MusicProgressSeekbar.postDelayed(onEverySecond, 1000);
                    MusicProgressSeekbar.setProgress(mediaPlayer.getCurrentPosition());
                    currentplaytime.setText(AudioMp3EditorUtility.getDuration(Long.valueOf(mediaPlayer.getCurrentPosition())));

                } else
                    MusicProgressSeekbar.removeCallbacks(onEverySecond);

            }
        }
    };

    /**
     * Blurs the loaded album art on a background thread and swaps it into the art view. Any
     * exception during blurring yields null, which leaves the current image in place.
     */
    private class CreateBlurAlbum extends AsyncTask<Bitmap, Void, Drawable> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Drawable doInBackground(Bitmap... params) {
            Drawable result = null;
            try {

                result = AudioMp3EditorUtility.createBlurredImageFromBitmap(params[0], AudioOmitterActivity.this, 3);
            } catch (Exception e) {
                e.printStackTrace();
                result = null;
            }
            return result;
        }


        @Override
        protected void onPostExecute(Drawable result) {
            if (result != null) {

                if (AudioAlbumArt.getDrawable() != null) {
                    // Layer 0 is whatever Glide already put in the view and layer 1 is the blurred
                    // copy. With a duration of 0, the transition jumps straight to the blurred
                    // layer.
                    TransitionDrawable td = new TransitionDrawable(new Drawable[]{AudioAlbumArt.getDrawable(), result});
                    AudioAlbumArt.setImageDrawable(td);
                    td.startTransition(0);// set the duration

                } else {
                    AudioAlbumArt.setImageDrawable(result);

                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_omitter);
        toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle(getResources().getString(R.string.audio_omitter_label));
            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                AudioMp3EditorUtility.changeToolbarFont(this, toolbar);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }
        }
        songModel = getIntent().getParcelableExtra("songmodel");
        AudioAlbumArt = findViewById(R.id.AudioAlbumArt);
        MusicProgressSeekbar = findViewById(R.id.MusicProgressSeekbar);
        currentplaytime = findViewById(R.id.currentplaytime);
        CancelTextView =  findViewById(R.id.CancelTextView);
        // Cancel goes through onBackPressed, so it stops and releases the player the same way as
        // the back key and the Up button.
        CancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        totaltime =  findViewById(R.id.totaltime);
        PlayPauseImageView =  findViewById(R.id.PlayPauseImageView);


        MutePointLableTextView = findViewById(R.id.MutePointLableTextView);
        LeftDurationTextview =  findViewById(R.id.LeftDurationTextview);
        RightDurationTextview =  findViewById(R.id.RightDurationTextview);
        MuteAudionowTextView = findViewById(R.id.MuteAudionowTextView);
        TopbannerLayout = findViewById(R.id.TopbannerLayout);
        DurationGapTextView =  findViewById(R.id.DurationGapTextView);
        // The banner is added only when a network is reported available and the factory returns a
        // view. Otherwise adView stays null, which the lifecycle methods check.
        if (AudioMp3EditorApplication.isNetworkAvailable(this)) {
            adView = AudioMp3EditorApplication.GetSmartBannerView(this);
            if (adView != null) {
                TopbannerLayout.addView(adView);
            }
        }
        DurationGapTextView.setText(AudioMp3EditorUtility.getChangeDuratioGap(this));
        // Each tap raises the stored step by one and refreshes the label. The step buttons read
        // the stored value through getgapdurationFormated on every click, so a change applies from
        // the next press.
        DurationGapTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int Durationgap = PreferencesUtility.getInstance(AudioOmitterActivity.this).GetGapDuration();
                PreferencesUtility.getInstance(AudioOmitterActivity.this).SetGapDuration(Durationgap + 1);
                DurationGapTextView.setText(AudioMp3EditorUtility.getChangeDuratioGap(AudioOmitterActivity.this));
            }
        });
       MinusStartImageView =  findViewById(R.id.MinusStartImageView);
        PlusStartImageView =  findViewById(R.id.PlusStartImageView);
    MinusEndImageView =  findViewById(R.id.MinusEndImageView);
        PlusEndImageView =  findViewById(R.id.PlusEndImageView);
        MuteProgressSeekbar =  findViewById(R.id.MuteProgressSeekbar);
        // The range starts as the whole song, from 0 to songModel.duration, so saving without
        // moving a thumb selects everything.
        MuteProgressSeekbar.setLeftValue(0);
        MuteProgressSeekbar.setRightValue(songModel.duration);
        LeftDurationTextview.setText(AudioMp3EditorUtility.getDurationInMili(Long.valueOf(0)));
        RightDurationTextview.setText(AudioMp3EditorUtility.getDurationInMili(Long.valueOf(songModel.duration)));
        AudioMp3EditorUtility.setFont(totaltime, "light.ttf");
        AudioMp3EditorUtility.setFont(currentplaytime, "light.ttf");
        AudioMp3EditorUtility.setFont(MutePointLableTextView, "light.ttf");
        AudioMp3EditorUtility.setFont(DurationGapTextView, "light.ttf");
        AudioMp3EditorUtility.setFont(LeftDurationTextview, "light.ttf");
        AudioMp3EditorUtility.setFont(RightDurationTextview, "light.ttf");
        AudioMp3EditorUtility.setFont(MuteAudionowTextView, "default.ttf");
        AudioMp3EditorUtility.setFont(CancelTextView, "default.ttf");
        try {
            // Glide loads the album's art URI with a placeholder and a cross-fade. Both listener
            // callbacks return false, so Glide still handles display itself. On success the
            // resource is also handed to ChangeAlbumart for blurring, and an exception while
            // building the request is only logged.
            Glide.with(this).load(AudioMp3EditorUtility.getAlbumArtUri(songModel.albumId).toString()).placeholder(R.drawable.ic_placeholder).animate(android.R.anim.fade_in).crossFade().listener(new RequestListener<String, GlideDrawable>() {
                @Override
                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    ChangeAlbumart(resource);
                    return false;
                }

            }).into(AudioAlbumArt);
        } catch (Exception e) {
            e.printStackTrace();
        }
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Only user drags seek the player. The tick's programmatic setProgress calls also reach
        // this listener, but with fromUser false.
        MusicProgressSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if ((fromUser) && (mediaPlayer != null)) {
                    mediaPlayer.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
       // Steps the range start back by the stored gap. The thumb values are turned to text and
       // parsed as longs. Text that is not a whole number throws NumberFormatException, a subclass
       // of IllegalArgumentException, so such a click is silently ignored.
       MinusStartImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String min = String.valueOf(MuteProgressSeekbar.getSelectedLeftValue());
                String max = String.valueOf(MuteProgressSeekbar.getSelectedRightValue());
                try{
                    if (!min.isEmpty() && !max.isEmpty()) {
                        long min_sec = Long.parseLong(min);
                        long max_sec = Long.parseLong(max);
                        long CurrentMinusvalue = AudioMp3EditorUtility.getgapdurationFormated(AudioOmitterActivity.this);
                        // The move happens only if the new start stays above 0. With a gap of 1000
                        // and a start of 1500, the start becomes 500; with a start of 800 it would
                        // be -200, so nothing changes. This button therefore never sets the start
                        // to exactly 0.
                        min_sec = min_sec - CurrentMinusvalue;

                        if (min_sec > 0) {
                            // Both thumbs are set in one chain and applied together. setMaxMinText
                            // then refreshes the labels, seeks the player to the new start and
                            // pauses it.
                            MuteProgressSeekbar.setLeftStartValue(min_sec).setRightStartValue(max_sec).apply();
                            setMaxMinText(MuteProgressSeekbar.getSelectedLeftValue(), MuteProgressSeekbar.getSelectedRightValue());
                        }
                    }
                }catch(IllegalArgumentException e){
                }
            }
        });
        // Steps the range start forward by the stored gap, using the same parsing and silent catch
        // as the other step buttons.
        PlusStartImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String min = String.valueOf(MuteProgressSeekbar.getSelectedLeftValue());
                String max = String.valueOf(MuteProgressSeekbar.getSelectedRightValue());
                try{
                    if (!min.isEmpty() && !max.isEmpty()) {
                        long min_sec = Long.parseLong(min);
                        long max_sec = Long.parseLong(max);
                        long CurrentPlusvalue = AudioMp3EditorUtility.getgapdurationFormated(AudioOmitterActivity.this);
                        min_sec = min_sec + CurrentPlusvalue;
                        // The start must stay strictly below the end. With start 2000, end 2500
                        // and gap 1000, the sum 3000 is rejected and the thumbs stay put.
                        if (min_sec < max_sec) {
                            MuteProgressSeekbar.setLeftStartValue(min_sec).setRightStartValue(max_sec).apply();
                            setMaxMinText(MuteProgressSeekbar.getSelectedLeftValue(), MuteProgressSeekbar.getSelectedRightValue());
                        }
                    }
                }catch(IllegalArgumentException e){
                }
            }
        });
        // Steps the range end forward by the stored gap.
        PlusEndImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String min = String.valueOf(MuteProgressSeekbar.getSelectedLeftValue());
                String max = String.valueOf(MuteProgressSeekbar.getSelectedRightValue());
                try{
                    if (!min.isEmpty() && !max.isEmpty()) {
                        long min_sec = Long.parseLong(min);
                        long max_sec = Long.parseLong(max);
                        long CurrentPlusvalue = AudioMp3EditorUtility.getgapdurationFormated(AudioOmitterActivity.this);
                        max_sec = max_sec + CurrentPlusvalue;
                        // The end may reach the song duration exactly but not pass it. With
                        // duration 10000, end 9500 and gap 1000, the value 10500 is rejected
                        // rather than clamped to 10000.
                        if (max_sec  <= songModel.duration) {
                            MuteProgressSeekbar.setLeftStartValue(min_sec).setRightStartValue(max_sec).apply();
                            setMaxMinText(MuteProgressSeekbar.getSelectedLeftValue(), MuteProgressSeekbar.getSelectedRightValue());
                        }
                    }
                }catch(IllegalArgumentException e){

                }
            }
        });
        // Steps the range end back by the stored gap.
        MinusEndImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String min = String.valueOf(MuteProgressSeekbar.getSelectedLeftValue());
                String max = String.valueOf(MuteProgressSeekbar.getSelectedRightValue());
                try {
                    if (!min.isEmpty() && !max.isEmpty()) {
                        long min_sec = Long.parseLong(min);
                        long max_sec = Long.parseLong(max);
                        long CurrentMinusvalue = AudioMp3EditorUtility.getgapdurationFormated(AudioOmitterActivity.this);
                        max_sec = max_sec - CurrentMinusvalue;
                        // The end must stay strictly above the start, so this button can never
                        // collapse the range to zero length.
                        if (max_sec > min_sec) {
                            MuteProgressSeekbar.setLeftStartValue(min_sec).setRightStartValue(max_sec).apply();
                            setMaxMinText(MuteProgressSeekbar.getSelectedLeftValue(), MuteProgressSeekbar.getSelectedRightValue());
                        }
                    }
                } catch (IllegalArgumentException e) {

                }
            }
        });
        PlayPauseImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Three cases. After PausePlayer, the player is resumed in place. A live, playing
                // player is paused and gives up focus. With no player, or one that is not playing
                // because it finished or failed to prepare, PlayMediaPlayer rebuilds it and
                // restarts from 0.
                if (!isPlayerPause()) {
                    if (mediaPlayer != null) {
                        if (!(mediaPlayer.isPlaying())) {

                            PlayMediaPlayer();
                        } else {
                            PausePlayer();
                            mAudioManager.abandonAudioFocus(onAudioFocusChangeListener);

                        }
                    } else {
                        PlayMediaPlayer();
                    }
                } else {

                    if (mediaPlayer != null) {
                        // Focus is requested again on every resume, because the user-pause branch
                        // abandons it.
                        mAudioManager.requestAudioFocus(onAudioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                        mediaPlayer.start();
                        isPause = false;
                        // Resuming must restart the progress ticks, since the runnable stopped
                        // reposting itself when playback paused. A tick still pending is removed first.
                        MusicProgressSeekbar.removeCallbacks(onEverySecond);
                        MusicProgressSeekbar.postDelayed(onEverySecond, 1000);
                        PlayPauseImageView.setImageResource(R.drawable.ic_paus_player);
                    } else {
                        PlayMediaPlayer();
                    }
                }
            }
        });
        MuteProgressSeekbar.setOnRangeSeekbarChangeListener(new OnRangeSeekbarChangeListener() {
            @Override
            public void valueChanged(Number minValue, Number maxValue) {
                // The casts unbox through Long, so the range seekbar must report Long values.
                // Dragging a thumb seeks the player to the range start but, unlike the step
                // buttons, does not pause it.
                long min = (long) minValue;
                long max = (long) maxValue;
                LeftDurationTextview.setText(AudioMp3EditorUtility.getDurationInMili(Long.valueOf(min)));
                RightDurationTextview.setText(AudioMp3EditorUtility.getDurationInMili(Long.valueOf(max)));
                if (mediaPlayer != null) {
                    mediaPlayer.seekTo((int) min);
                    MusicProgressSeekbar.setProgress(mediaPlayer.getCurrentPosition());
                    currentplaytime.setText(AudioMp3EditorUtility.getDuration(Long.valueOf(mediaPlayer.getCurrentPosition())));

                }
            }
        });
        // The total shown comes from the song model, not from the player.
        totaltime.setText(AudioMp3EditorUtility.getDuration(Long.valueOf(songModel.duration)));
        // Playback starts as soon as the screen opens.
        PlayMediaPlayer();
        if(AudioMp3EditorUtility.CheckInternet(this)){
            AudioMp3EditorApplication.LoadLocalInterstitialAd(this);
        }
        MuteAudionowTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Builds a fresh save dialog on each click. It has a file name prefilled by
                // getDefaultFilename, an error label fed by the text listener, and a spinner of
                // four save types whose rows use the light font.
                final Dialog SaveDialog = new Dialog(AudioOmitterActivity.this, R.style.PlayerDialog);
                SaveDialog.setContentView(R.layout.editor_filesave_popup);
                final TextView useAsTextView = SaveDialog.findViewById(R.id.useas);
                final EditText FileNameEditText = SaveDialog.findViewById(R.id.filename);
                FileNameEditText.setText(AudioMp3EditorUtility.getDefaultFilename(" omit "));
                final Spinner SaveTypeSpinner = SaveDialog.findViewById(R.id.ringtone_type);
                final TextView NameError = SaveDialog.findViewById(R.id.mp3CutnameError);
                TextView saveTextView = SaveDialog.findViewById(R.id.save);
                TextView cancelTextView = SaveDialog.findViewById(R.id.cancel);
                final LinearLayout yesLayout = SaveDialog.findViewById(R.id.linear_yes);
                final LinearLayout noLayout = SaveDialog.findViewById(R.id.linear_no);
                AudioMp3EditorUtility.setFont(FileNameEditText, "light.ttf");
                AudioMp3EditorUtility.setFont(NameError, "light.ttf");
                AudioMp3EditorUtility.setFont(useAsTextView, "light.ttf");
                AudioMp3EditorUtility.setFont(cancelTextView, "default.ttf");
                AudioMp3EditorUtility.setFont(saveTextView, "default.ttf");
                AudioMp3EditorUtility.textchangeListnerOnEdittext(FileNameEditText, NameError);
                ArrayList<String> mlist = new ArrayList<>();
                mlist.add(getResources().getString(R.string.save_type_music));
                mlist.add(getResources().getString(R.string.save_type_alarm));
                mlist.add(getResources().getString(R.string.save_type_notification));
                mlist.add(getResources().getString(R.string.save_type_ringtone));

                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(AudioOmitterActivity.this, R.layout.spinner_default_view, mlist) {
                    @Override
                    public View getDropDownView(int position, View convertView,ViewGroup parent) {
                        View view = super.getDropDownView(position, convertView, parent);
                        AudioMp3EditorUtility.setFont(view,"light.ttf");
                        return view;
                    }
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        View v = super.getView(position, convertView, parent);
                        AudioMp3EditorUtility.setFont(v, "light.ttf");
                        return v;
                    }
                };
                dataAdapter.setDropDownViewResource(R.layout.spinner_layout);
                SaveTypeSpinner.setAdapter(dataAdapter);
                noLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SaveDialog.dismiss();
                    }
                });

                yesLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String filename = FileNameEditText.getText().toString().trim();
                        String saveType = SaveTypeSpinner.getSelectedItem().toString();
                        // Only a non-blank trimmed name continues: the dialog closes and the split
                        // starts. An empty name shows the error, keeps the dialog open and focuses
                        // the field.
                        if(filename.length()!= 0) {
                            SaveDialog.dismiss();
                            FirstSplitCommand(filename, saveType);
                        }else{
                            NameError.setText(getResources().getString(R.string.enter_track_name));
                            FileNameEditText.requestFocus();
                        }
                    }
                });
                SaveDialog.show();
            }
        });
        // Runs after all UI setup. Load results arrive through the response handler, and a failure
        // closes the screen through the unsupported dialog.
        loadFFMpegBinary();
    }

    /**
     * Ad views follow the activity lifecycle, so destroy, pause and resume are forwarded to them.
     * However the screen ends, destroy also releases the player and gives up audio focus.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (adView != null) {
            adView.destroy();
        }
        MusicProgressSeekbar.removeCallbacks(onEverySecond);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        mAudioManager.abandonAudioFocus(onAudioFocusChangeListener);
    }
    @Override
    public void onPause() {
        super.onPause();
        if (adView != null) {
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow is routed to onBackPressed, so it releases the player like Cancel does;
        // other items go to the superclass.
        switch (item.getItemId()) {

            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Gets the shared FFmpeg instance once and asks it to load its binary. A load failure and
     * FFmpegNotSupportedException both lead to the unsupported dialog. Any other exception is only
     * logged.
     */
    private void loadFFMpegBinary() {
        try {
            if (ffmpeg == null) {
                ffmpeg = FFmpeg.getInstance(this);
            }
            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {
                @Override
                public void onFailure() {
                    showUnsupportedExceptionDialog();
                }

                @Override
                public void onSuccess() {
                    Log.d("ACA", "ffmpeg : correct Loaded");
                }
            });
        } catch (FFmpegNotSupportedException e) {
            showUnsupportedExceptionDialog();
        } catch (Exception e) {
            Log.d("ACA", "EXception no controlada : " + e);
        }
    }

    private void showUnsupportedExceptionDialog() {
        // The dialog cannot be cancelled, so OK is the only way out, and OK finishes the activity.
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(getString(R.string.not_supported))
                .setMessage(getString(R.string.device_not_supported))
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                AudioOmitterActivity.this.finish();

                            }
                        })
                .create()
                .show();
    }




    /**
     * Stops the preview for good, derives the input extension, names two temporary outputs and
     * runs one ffmpeg command that writes both kept parts. On success, the parts are scanned one
     * after the other, read back as Song records (first part, then second) and handed to
     * StartMergeNow on the UI thread. fliename and save_type are only carried through to
     * StartMergeNow.
     */
    private void FirstSplitCommand(final String fliename, final String save_type) {
        pd = new ProgressDialog(this);
        pd.setMessage("Please Wait....");
        pd.show();
        final ArrayList<Song> mergeList = new ArrayList<>();
        // Ticks and player are torn down before ffmpeg runs. isPause is cleared so a later play
        // click rebuilds the player instead of calling start() on null.
        MusicProgressSeekbar.removeCallbacks(onEverySecond);
        if (mediaPlayer != null) {

            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            isPause = false;
        }
        String extension;
        try {
            // The extension includes the dot, so "/music/a.m4a" gives ".m4a". With no dot at all,
            // lastIndexOf returns -1, substring throws StringIndexOutOfBoundsException, which is
            // caught as IndexOutOfBoundsException, and ".mp3" is used.
            extension = songModel.location.substring(songModel.location.lastIndexOf("."), songModel.location.length());
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
            extension = ".mp3";
        }
        // Both parts use the input's extension, matching the stream copy in the command.
        // MakeOutputPath keeps only letters and digits, so the title "My Song!" gives
        // "MySongAudioMp3Editor1" and "MySongAudioMp3Editor2" plus the extension. Titles that
        // differ only in punctuation map to the same files.
        final String firstpart = MakeOutputPath(AudioMp3EditorApplication.TEMP_AUDIO, songModel.title + "_Audio Mp3 Editor_1", extension);
        final String secondpart = MakeOutputPath(AudioMp3EditorApplication.TEMP_AUDIO, this.songModel.title + "_Audio Mp3 Editor_2", extension);
        String first_end_value = String.valueOf(MuteProgressSeekbar.getSelectedLeftValue());
        String second_start_value = String.valueOf(MuteProgressSeekbar.getSelectedRightValue());
        // The left thumb becomes the end of part one and the right thumb the start of part two.
        // getfinaldurationforProcess turns both millisecond values into the time text given to
        // ffmpeg.
        first_end_value = AudioMp3EditorUtility.getfinaldurationforProcess(Long.valueOf(first_end_value));
        second_start_value = AudioMp3EditorUtility.getfinaldurationforProcess(Long.valueOf(second_start_value));
        // Split into the part before the selected range and the part after it
        String[] command = {"-y", "-i", songModel.location, "-t", "" + first_end_value,"-c", "copy", "-map_metadata", "0", "-metadata", "title=" + songModel.title + " Audio Mp3 Editor_1" ,firstpart, "-ss", "" + second_start_value,"-codec","copy", "-map_metadata", "0","-metadata", "title=" + songModel.title + " Audio Mp3 Editor_2" , secondpart};

        // One input, two outputs; options placed before an output name apply only to that output.
        // Part one runs from the start for -t first_end_value. Part two starts at -ss
        // second_start_value and runs to the end. Both use stream copy, keep the input's metadata
        // through -map_metadata 0, and get a title ending in _1 or _2. -y overwrites existing
        // files.
        try {
            ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {

                @Override
                public void onFailure(String s) {
                    // On failure, the progress dialog closes and a toast reports it; no scan or
                    // merge follows.
                    pd.dismiss();
                    Toast.makeText(AudioOmitterActivity.this, getResources().getString(R.string.process_failed), Toast.LENGTH_LONG).show();
                }

                @Override
                public void onFinish() {

                }

                @Override
                public void onProgress(String s) {

                }

                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(String s) {
                    // Both parts are scanned only when ffmpeg made them; a failure is shown above.
                    notifySystem(AudioOmitterActivity.this, firstpart, new MediaScannerConnectionClient() {

                        @Override
                        public void onMediaScannerConnected() {

                        }

                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            // The scans are chained: the second file is scanned only after the
                            // first completes. So mergeList holds the first part at index 0 and
                            // the second at index 1, and a null entry here is what StartMergeNow's
                            // check catches.
                            mergeList.add(SongLoader.getSongFromPath(path, AudioOmitterActivity.this));
                            notifySystem(AudioOmitterActivity.this, secondpart, new MediaScannerConnectionClient() {

                                @Override
                                public void onMediaScannerConnected() {

                                }

                                @Override
                                public void onScanCompleted(final String path2, Uri uri2) {
                                    // The dialog dismissal and the next step run through
                                    // runOnUiThread. pd.dismiss() comes before StartMergeNow, so
                                    // the dialog also closes when only the range error is shown.
                                    AudioOmitterActivity.this.runOnUiThread(new Runnable() {
                                        public void run() {
                                            pd.dismiss();
                                            mergeList.add(SongLoader.getSongFromPath(path2, AudioOmitterActivity.this));
                                            StartMergeNow(mergeList, fliename, save_type);
                                        }
                                    });
                                }
                            });
                        }
                    });
                }
            });

        } catch (FFmpegCommandAlreadyRunningException e) {
            // If another ffmpeg command is still running, the dialog closes and the save ends
            // without a message.
            pd.dismiss();
        }

    }


    private void StartMergeNow(ArrayList<Song> mergelist, String filename, String saveType) {
        // The output duration is the sum of the two kept parts, in the same unit as Song.duration.
        // The output file always gets ".mp3", whatever the input extension.
        // A part that holds no audio (range from 0 or to the end) is not in the media store.
        if (mergelist.contains(null)) {
            Toast.makeText(this, getResources().getString(R.string.omit_range_error), Toast.LENGTH_SHORT).show();
            return;
        }
        long final_duration = mergelist.get(0).duration + mergelist.get(1).duration;
        // The result goes to the AUDIO_OMITTER folder under the trimmed name the user typed.
        String filepath = AudioMp3EditorUtility.makeFilepath(AudioMp3EditorApplication.AUDIO_OMITTER, filename, ".mp3");
        FfmpegModel ffmodel = new FfmpegModel();
        ffmodel.setActionType(AppUtils.AUDIO_ACTION_AUDIO_OMITTER);
        ffmodel.setFirstPath(mergelist.get(0).location);
        ffmodel.setSecondPath(mergelist.get(1).location);
        ffmodel.setOutputDuration(final_duration);
        ffmodel.setInputFilename(filename);
        ffmodel.setOutputPath(filepath);
        // Everything the next screen receives travels in the "ff_model" extra. This activity is
        // not finished, and overridePendingTransition(0, 0) switches screens without animation.
        Intent ffmpegIM = new Intent(this, FfmpegActivity.class);
        ffmpegIM.putExtra("ff_model", ffmodel);
        this.startActivity(ffmpegIM);
        overridePendingTransition(0, 0);

    }

    public void ChangeAlbumart(Drawable resource) {
        // The cast needs Glide to have delivered a bitmap-backed drawable; its bitmap is then
        // blurred on CreateBlurAlbum's background thread.
        new CreateBlurAlbum().execute(((GlideBitmapDrawable) resource).getBitmap());
    }


    @Override
    public void onBackPressed() {
        // Stops the ticks, tears down the player and finishes directly instead of calling super.
        // Cancel and the Up button also arrive here.
        MusicProgressSeekbar.removeCallbacks(onEverySecond);
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            isPause = false;
        }
        this.finish();
    }

    /**
     * Creates the folder if needed, then builds the file name from only the title's letters and
     * digits. For example, folder "/tmp/a", title "Hi there_1" and extension ".mp3" give
     * "/tmp/a/Hithere1.mp3". A title with no letters or digits yields a name made of the extension
     * alone.
     */
    public static String MakeOutputPath(String folder, String Title, String extension) {
        String fileName = "";
        File fileFolder = new File(folder);
        if (!fileFolder.exists()) {
            fileFolder.mkdirs();
        }
        for (int i = 0; i < Title.length(); i++) {
            if (Character.isLetterOrDigit(Title.charAt(i))) {
                fileName = fileName + Title.charAt(i);
            }
        }
        fileName = fileName.replaceAll(" ", "_");
        File file = new File(fileFolder, (fileName) + extension);
        return file.getAbsolutePath();
    }

    public static String getJustInMili(Long duration) {
        // Uses integer math: divide by 10, take the remainder mod 60, pad to three digits. For
        // 12345, 12345 / 10 is 1234 and 1234 % 60 is 34, printed as "034". For non-negative input
        // the result lies between "000" and "059".
        int milis = (int) (duration / 10) % 60;
        return String.format("%03d", milis);
    }

    public static MediaPlayer getMediaplayer(Context context) {
        MediaPlayer mediaPlayer = new MediaPlayer();

        // On KitKat and later, this looks up the hidden SubtitleController classes by name and
        // builds one with the given context and a null time provider and listener. It puts a new
        // Handler into the private mHandler field and attaches the controller with
        // setSubtitleAnchor. Any failure in the lookups, construction or invocation falls through
        // to returning the plain player.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Attach a SubtitleController through reflection
            try {
                final Class<?> cMediaTimeProvider = Class.forName("android.media.MediaTimeProvider");
                final Class<?> cSubtitleController = Class.forName("android.media.SubtitleController");
                final Class<?> iSubtitleControllerAnchor = Class.forName("android.media.SubtitleController$Anchor");
                final Class<?> iSubtitleControllerListener = Class.forName("android.media.SubtitleController$Listener");

                final Constructor<?> constructor = cSubtitleController.getConstructor(new Class[]{Context.class, cMediaTimeProvider, iSubtitleControllerListener});

                final Object subtitleInstance = constructor.newInstance(context, null, null);

                final Field f = cSubtitleController.getDeclaredField("mHandler");

                f.setAccessible(true);
                try {
                    // new Handler() binds to the calling thread's Looper, so this must run on a
                    // thread that has one, such as the main thread here. Otherwise the
                    // RuntimeException passes through finally to the outer catch.
                    f.set(subtitleInstance, new Handler());
                } catch (final IllegalAccessException e) {
                    // An access failure returns the player without a subtitle anchor.
                    return mediaPlayer;
                } finally {
                    // Accessibility is reset here whether or not the assignment succeeded.
                    f.setAccessible(false);
                }

                final Method setSubtitleAnchor = mediaPlayer.getClass().getMethod("setSubtitleAnchor", cSubtitleController, iSubtitleControllerAnchor);

                setSubtitleAnchor.invoke(mediaPlayer, subtitleInstance, null);

            } catch (final Exception e) {
                // Fall back to the plain MediaPlayer
            }
        }
        return mediaPlayer;
    }

    /**
     * Each call builds a fresh player, releasing the old one, and playback restarts from 0. Seekbar
     * max and progress are in milliseconds, matching MediaPlayer positions and songModel.duration.
     */
    private void PlayMediaPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = getMediaplayer(this);
        mediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // Ticks restart one second from now; removing first ensures only one chain runs.
        MusicProgressSeekbar.removeCallbacks(onEverySecond);
        MusicProgressSeekbar.postDelayed(onEverySecond, 1000);
        MusicProgressSeekbar.setProgress(0);
        PlayPauseImageView.setImageResource(R.drawable.ic_paus_player);
        MusicProgressSeekbar.setMax(songModel.duration);
        // prepare() below is synchronous, and this listener starts playback once preparation has
        // finished.
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
            }
        });

        try {
            mediaPlayer.setDataSource(songModel.location);
            mediaPlayer.prepare();
            // Focus is requested only after a successful prepare. If setDataSource or prepare
            // throws, the error is logged and the player never starts. The next play click then
            // goes through PlayMediaPlayer again, because isPlaying is false.
            mAudioManager.requestAudioFocus(onAudioFocusChangeListener,
                    // Use the music stream.
                    AudioManager.STREAM_MUSIC,
                    // Request transient focus.
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        } catch (Exception ex) {
            Log.e("MUSIC SERVICE", "Error setting data source", ex);
        }
    }
    /**
     * Sets the pause flag and the play icon before pausing. It does not abandon audio focus; only
     * the play button's pause branch does that.
     */
    public void PausePlayer() {
        if (mediaPlayer != null) {
            isPause = true;
            PlayPauseImageView.setImageResource(R.drawable.ic_play_player);
            mediaPlayer.pause();
        }
    }
    private boolean isPlayerPause() {
        return isPause;
    }
    /**
     * Before KitKat, only a scan broadcast with a file URI is sent, and the client is never
     * called. From KitKat on, the broadcast carries a FileProvider URI under the
     * "<package>.fileprovider" authority, which must cover filePath or getUriForFile throws
     * IllegalArgumentException. scanFile then reports completion to the client, which is the only
     * path that advances FirstSplitCommand's chain.
     */
    public static void notifySystem(Context context, final String filePath, MediaScannerConnectionClient client) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.fromFile(new File(filePath)));
            context.sendBroadcast(intent);
        } else {
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            String auth = context.getApplicationContext().getPackageName() + ".fileprovider";
            Uri outputFileUri = FileProvider.getUriForFile(context, auth, new File(filePath));
            intent.setData(outputFileUri);
            context.sendBroadcast(intent);
            MediaScannerConnection.scanFile(context, new String[]{filePath}, null, client);

        }

    }
    /**
     * Refreshes both range labels, seeks the player to the selected start and pauses there, so
     * after a step button the preview waits at the new start. The casts unbox through Long, so
     * callers must pass Long values. The seek uses the seekbar's own left value rather than
     * minValue.
     */
    public final void setMaxMinText(Number minValue, Number maxValue) {

        LeftDurationTextview.setText(AudioMp3EditorUtility.getDurationInMili(Long.valueOf((long) minValue)));
        RightDurationTextview.setText(AudioMp3EditorUtility.getDurationInMili(Long.valueOf((long) maxValue)));
        long vlaue = (long) MuteProgressSeekbar.getSelectedLeftValue();
        if (mediaPlayer != null) {
            mediaPlayer.seekTo((int) vlaue);
            MusicProgressSeekbar.setProgress(mediaPlayer.getCurrentPosition());
            currentplaytime.setText(AudioMp3EditorUtility.getDuration(Long.valueOf(mediaPlayer.getCurrentPosition())));
            PausePlayer();
        }

    }
}
