/*
 * Lets the user choose a split point in one audio track, preview it, and cut the file into two
 * pieces with ffmpeg. onCreate reads a Song from the intent, puts the split bar at the middle of
 * the track, starts playback and loads the ffmpeg binary. The split bar and the up and down
 * buttons all move the position through SetValue, which also moves the play bar and pauses
 * playback. SplitNow releases the player, runs a single ffmpeg command that writes both parts by
 * stream copy, and then asks the media scanner to index each output. The second scan's callback
 * closes the progress dialog and shows the success dialog. Playback state is held in mediaPlayer,
 * isPause and the onEverySecond tick, and SplitNow, onBackPressed and onDestroy tear these down
 * together.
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
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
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
import com.bravivio.mp3alleditor.models.Song;
import com.bravivio.mp3alleditor.utils.AudioMp3EditorUtility;
import com.bravivio.mp3alleditor.utils.PreferencesUtility;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class AudioSplitterActivity extends AppCompatActivity {
    private TextView CancelTextView, DurationGapTextView, SplitPointLableTextView;
    private FFmpeg ffmpeg;
    private Song songModel;
    /**
     * Created anew by each SplitNow call. It is dismissed on an ffmpeg failure, when a command is
     * already running, or when the second output's scan completes.
     */
    private ProgressDialog pd;
    /**
     * Set by PlayMediaPlayer and set to null by SplitNow, onBackPressed and onDestroy. Most uses
     * check for null, but PausePlayer and the resume branch of the play button rely on it being
     * present.
     */
    private MediaPlayer mediaPlayer;
    private Toolbar toolbar;
    private TextView SplitPointDurationTextview,  SplitAudioTextView;
    private TextView totaltime;
    private ImageView playpausefloating, AudioAlbumArt, SplitPointDownImageView, SplitPointUpImageView;
    private SeekBar MusicProgressSeekbar, SplitProgressSeekbar;
    /**
     * True only after PausePlayer. The play button reads it to choose between resuming the current
     * player and building a new one. SplitNow and onBackPressed clear it when they drop the
     * player, so a stale true never points at a null player.
     */
    private boolean isPause;
    private AudioManager mAudioManager;
    private AdView adView;
    private LinearLayout TopbannerLayout;
    private TextView currentplaytime;
    /**
     * Only AUDIOFOCUS_LOSS pauses playback; transient losses and regained focus leave the player
     * as it is. The null check covers focus changes that arrive after the player has been
     * released.
     */
    private AudioManager.OnAudioFocusChangeListener onAudioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                if (mediaPlayer != null) {

                    PausePlayer();

                }
            }
        }
    };
    /**
     * The first output gets its own client that only logs. This way the first scan finishing
     * cannot close the progress dialog or show the result before the second part is indexed.
     */
    MediaScannerConnection.MediaScannerConnectionClient firstPartScanClient = new MediaScannerConnection.MediaScannerConnectionClient() {
        @Override
        public void onMediaScannerConnected() {
        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            Log.i("ExternalStorage", "Scanned " + path);
            Log.i("ExternalStorage", "-> uri=" + uri);
        }
    };


    MediaScannerConnection.MediaScannerConnectionClient secondPartScanClient = new MediaScannerConnection.MediaScannerConnectionClient() {
        @Override
        public void onMediaScannerConnected() {

        }

        @Override
        public void onScanCompleted(String path, Uri uri) {
            Log.i("ExternalStorage", "Scanned " + path);
            Log.i("ExternalStorage", "-> uri=" + uri);
            // The scan result is delivered through the scanner connection, so the dialog work is
            // posted to the main thread before any view is touched.
            runOnUiThread(new Runnable() {
                public void run() {
                    // Skips the dialog when the activity is already finishing, because a dialog
                    // cannot be shown for a window that is going away.
                    if (!isFinishing()) {
                        pd.dismiss();
                        final Dialog dialog = new Dialog(AudioSplitterActivity.this, R.style.NewDialog);
                        dialog.setContentView(R.layout.app_message_dialog);
                        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                        TextView header = dialog.findViewById(R.id.header);
                        TextView msg = dialog.findViewById(R.id.msgtext);
                        Button ok = dialog.findViewById(R.id.okbtnindialog);
                        AudioMp3EditorUtility.setFont(header, "default.ttf");
                        AudioMp3EditorUtility.setFont(msg, "light.ttf");
                        AudioMp3EditorUtility.setFont(ok, "default.ttf");
                        AudioMp3EditorUtility.setFont(msg, "light.ttf");
                        msg.setText(""+getResources().getString(R.string.sucess_message));
                        dialog.show();
                        ok.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                // Closing the success dialog also ends the screen, so a completed
                                // split always returns to the caller.
                                AudioSplitterActivity.this.finish();
                            }
                        });
                    }
                }
            });
        }
    };

    /**
     * Runs on the play bar's own message queue through View.postDelayed, so it always runs on the
     * main thread.
     */
    private Runnable onEverySecond = new Runnable() {
        public void run() {
            if (mediaPlayer != null) {

                if (mediaPlayer.isPlaying()) {
                    // Posts itself again before reading the position, so the chain keeps going for
                    // as long as the player reports that it is playing.
                    MusicProgressSeekbar.postDelayed(onEverySecond, 1000);
                    MusicProgressSeekbar.setProgress(mediaPlayer.getCurrentPosition());
                    currentplaytime.setText(AudioMp3EditorUtility.getDurationInMili((long) mediaPlayer.getCurrentPosition()));

                } else {
                    // The chain ends as soon as the player is paused, stopped or finished. Only
                    // PlayMediaPlayer or the resume branch of the play button posts it again. If
                    // playback has not started within the first second, the bar stays still until
                    // one of those paths runs.
                    MusicProgressSeekbar.removeCallbacks(onEverySecond);

                }
            }
        }
    };

    /**
     * Builds the path under folder from the letters and digits of outFileName plus extension. For
     * example, "Intro_Audio Mp3 Editor 1" with ".mp3" becomes "IntroAudioMp3Editor1.mp3".
     * Character.isLetterOrDigit is Unicode-aware, so non-Latin letters are kept.
     */
    public static String MakeOutputPath(String folder, String outFileName, String extension) {

        // Create the output folder if it does not exist

        File outdir = new File(folder);
        if (!outdir.exists()) {
            outdir.mkdirs();
        }

        String shortname = "";
        // Keep only the letters and digits of the filename
        for (int i = 0; i < outFileName.length(); ++i) {
            if (Character.isLetterOrDigit(outFileName.charAt(i)))
                shortname += outFileName.charAt(i);
        }

        // Replace spaces with underscores
        shortname = shortname.replaceAll(" ", "_");
        // Set output file name
        File outFile = new File(outdir, shortname + extension);
        // Nothing checks whether the file already exists. The same title always gives the same two
        // paths, and the -y flag in SplitNow's command overwrites them.
        return outFile.getAbsolutePath();

    }

    /**
     * Always builds a new player, so playback restarts from position zero rather than resuming.
     * Resuming is handled by the paused branch of the play button.
     */
    private void PlayMediaPlayer() {

        // A player left from a finished run is released before it is replaced.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = AudioSplitterActivity.getMediaplayer(this);
        mediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // Removing any pending tick before posting a new one keeps a single tick chain, even when
        // the play button is pressed repeatedly.
        MusicProgressSeekbar.removeCallbacks(onEverySecond);
        MusicProgressSeekbar.postDelayed(onEverySecond, 1000);
        MusicProgressSeekbar.setProgress(0);
        playpausefloating.setImageResource(R.drawable.ic_paus_player);
        // The bar's maximum is the song duration in milliseconds, the same unit that
        // getCurrentPosition reports and that seekTo receives from the bar's listener.
        MusicProgressSeekbar.setMax(songModel.duration);
        // Start playback once the player is prepared
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mp) {
                mp.start();

            }
        });

        try {
            mediaPlayer.setDataSource(songModel.location);
            // prepare blocks the main thread until the file is ready, and start is called from the
            // prepared listener. If setDataSource or prepare throws, the catch only logs, and
            // audio focus is not requested.
            mediaPlayer.prepare();

            /* request audio focus for playback */
            mAudioManager.requestAudioFocus(onAudioFocusChangeListener,
                    // Use the music stream.
                    AudioManager.STREAM_MUSIC,
                    // Request transient focus.
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);


        } catch (Exception e) {
            Log.e("MUSIC SERVICE", "Error setting data source", e);

        }
    }

    /**
     * Must run after loadFFMpegBinary has set ffmpeg. The split position is taken from
     * SplitProgressSeekbar at the moment of the call.
     */
    private void SplitNow() {
        pd = new ProgressDialog(this);
        pd.setMessage("Please Wait....");
        pd.show();
        // The tick is cancelled and the player freed before ffmpeg reads the file. With the player
        // null and isPause false, a later press of the play button goes through PlayMediaPlayer
        // and builds a new player.
        MusicProgressSeekbar.removeCallbacks(onEverySecond);
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            isPause = false;
        }

        String extesntion = ".mp3";
        try {
            // Takes everything from the last dot onward, so "/music/song.m4a" gives ".m4a". With
            // no dot, lastIndexOf returns -1, substring throws, and ".mp3" is kept.
            extesntion = songModel.location.substring(songModel.location.lastIndexOf("."), songModel.location.length());
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        final String firstPartPath, secondPartPath;
        firstPartPath = MakeOutputPath(AudioMp3EditorApplication.AUDIO_SPLITTER, songModel.title + "_Audio Mp3 Editor 1", extesntion);
        secondPartPath = MakeOutputPath(AudioMp3EditorApplication.AUDIO_SPLITTER, songModel.title + "_Audio Mp3 Editor 2", extesntion);
        // The split point is in milliseconds on the split bar and is turned into ffmpeg's time
        // argument by getfinaldurationforProcess.
        String duration = AudioMp3EditorUtility.getfinaldurationforProcess(Long.valueOf(SplitProgressSeekbar.getProgress()));
        // One input and two outputs. Options placed before each output path apply only to that
        // output. "-t duration" keeps the first part from the start up to the split. "-ss
        // duration" starts the second part at the split. Both copy the streams without
        // re-encoding, copy the input's tags with -map_metadata 0, and override only the title.
        // "-y" overwrites existing files.
        String[] copyCommand = {"-y", "-i", songModel.location, "-t", "" + duration, "-c", "copy", "-map_metadata", "0", "-metadata", "title=" + songModel.title + " Audio Mp3 Editore_1", firstPartPath, "-ss", "" + duration, "-codec", "copy", "-map_metadata", "0", "-metadata", "title=" + songModel.title + " Audio Mp3 Editor_2", secondPartPath};

        try {
            ffmpeg.execute(copyCommand, new ExecuteBinaryResponseHandler() {

                @Override
                public void onStart() {

                }

                @Override
                public void onProgress(String message) {

                }

                @Override
                public void onFailure(String message) {
                    // The player was already released, so after this message the user hears
                    // nothing until pressing play, which starts the track again from the
                    // beginning.
                    pd.dismiss();
                    Toast.makeText(AudioSplitterActivity.this, getString(R.string.process_failed), Toast.LENGTH_LONG).show();
                }

                @Override
                public void onFinish() {

                }

                @Override
                public void onSuccess(String message) {

                    // Only a split that ffmpeg made is scanned. The two outputs are scanned with
                    // different clients. Only the second one dismisses the progress dialog and
                    // shows the success dialog, so pd stays up until that scan completes.
                    AudioSplitterActivity.notifySystem(AudioSplitterActivity.this, firstPartPath, firstPartScanClient);
                    AudioSplitterActivity.notifySystem(AudioSplitterActivity.this, secondPartPath, secondPartScanClient);
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            // If another ffmpeg command is still running, the dialog closes and no message is
            // shown.
            pd.dismiss();
        }

    }

    /**
     * Divides by ten and keeps the remainder modulo 60, padded to three digits. For example, 1234
     * ms gives 123, and 123 % 60 = 3, which prints "003".
     */
    public static String getJustInMili(Long millis) {

        return String.format("%03d", (int) (millis / 10) % 60);
    }

    /**
     * Below KitKat this returns a plain MediaPlayer. From KitKat on, it uses reflection on hidden
     * framework classes to build a SubtitleController and attach it with setSubtitleAnchor. Any
     * reflection failure is swallowed and the plain player is returned.
     */
    public static MediaPlayer getMediaplayer(Context context) {
        MediaPlayer mMediaPlayer = new MediaPlayer();

        // SubTitle fix:
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            try {
                Class<?> cMediaTimeProvider = Class.forName("android.media.MediaTimeProvider");
                Class<?> cSubtitleController = Class.forName("android.media.SubtitleController");
                Class<?> iSubtitleControllerAnchor = Class.forName("android.media.SubtitleController$Anchor");
                Class<?> iSubtitleControllerListener = Class.forName("android.media.SubtitleController$Listener");

                Constructor constructor = cSubtitleController.getConstructor(new Class[]{Context.class, cMediaTimeProvider, iSubtitleControllerListener});

                // The controller is created with a null time provider and a null listener.
                Object subtitleInstance = constructor.newInstance(context, null, null);

                Field f = cSubtitleController.getDeclaredField("mHandler");

                f.setAccessible(true);
                try {
                    // new Handler() binds to the calling thread's Looper, so this factory has to
                    // be called on a thread that has one. PlayMediaPlayer calls it on the main
                    // thread.
                    f.set(subtitleInstance, new Handler());
                } catch (IllegalAccessException e) {
                    // On this failure the player is returned without the anchor, and the finally
                    // block still restores the field's accessibility.
                    return mMediaPlayer;
                } finally {
                    f.setAccessible(false);
                }

                Method setsubtitleanchor = mMediaPlayer.getClass().getMethod("setSubtitleAnchor", cSubtitleController, iSubtitleControllerAnchor);

                // The anchor argument is null, so only the controller is attached.
                setsubtitleanchor.invoke(mMediaPlayer, subtitleInstance, null);
            } catch (Exception e) {
            }
        }

        return mMediaPlayer;
    }


    private boolean isPlayerPause() {
        return isPause;
    }

    /**
     * FFmpeg.getInstance is called only when no instance is held yet. loadBinary reports back
     * through the handler. Both a failed load and an unsupported device lead to the dialog that
     * finishes the screen.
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
            // Any other exception is only logged, and the screen stays open.
            Log.d("ACA", "EXception no controlada : " + e);
        }
    }

    /**
     * Before KitKat, a scan broadcast with a file Uri is sent. From KitKat on, a broadcast with a
     * FileProvider content Uri is sent, and MediaScannerConnection.scanFile is also called.
     */
    public static void notifySystem(Context context, String filename, MediaScannerConnection.MediaScannerConnectionClient mediaScannerConnectionClient) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.fromFile(new File(filename)));
            context.sendBroadcast(intent);
        } else {

            Intent i = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            // getUriForFile resolves the file against the FileProvider registered under the
            // package name plus ".fileprovider".
            String authority = context.getApplicationContext().getPackageName() + ".fileprovider";
            i.setData(FileProvider.getUriForFile(context, authority, new File(filename)));

            context.sendBroadcast(i);
            // The client is passed only in this branch, so its onScanCompleted callback runs only
            // on KitKat and later.
            MediaScannerConnection.scanFile(context, new String[]{filename}, null, mediaScannerConnectionClient);
        }
    }

    /**
     * The dialog cannot be cancelled. Its only button, OK, finishes the activity, because
     * splitting needs the ffmpeg binary.
     */
    private void showUnsupportedExceptionDialog() {
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(getString(R.string.not_supported))
                .setMessage(getString(R.string.device_not_supported))
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AudioSplitterActivity.this.finish();
                    }
                })
                .create()
                .show();
    }

    /**
     * Takes the bitmap behind Glide's drawable and blurs it off the main thread with
     * CreateBlurAlbum.
     */
    public void ChangeAlbumart(Drawable resource) {
        Bitmap bmp = ((GlideBitmapDrawable) resource).getBitmap();
        new CreateBlurAlbum().execute(bmp);
    }

    private class CreateBlurAlbum extends AsyncTask<Bitmap, Void, Drawable> {

        @Override
        protected void onPreExecute() {


        }

        @Override
        protected Drawable doInBackground(Bitmap... bitmaps) {
            Drawable blurred = null;
            try {
                // If blurring throws, null is returned and onPostExecute leaves the image as it
                // is.
                blurred = AudioMp3EditorUtility.createBlurredImageFromBitmap(bitmaps[0], AudioSplitterActivity.this, 3);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return blurred;
        }

        protected void onPostExecute(Drawable Image) {

            if (Image != null) {
                TransitionDrawable td = null;
                if (AudioAlbumArt.getDrawable() != null) {
                    // Fades from whatever the view shows now to the blurred image. A duration of 0
                    // makes the switch immediate.
                    td = new TransitionDrawable(new Drawable[]{AudioAlbumArt.getDrawable(), Image});
                    AudioAlbumArt.setImageDrawable(td);
                    td.startTransition(0);
                } else {

                    AudioAlbumArt.setImageDrawable(Image);
                }
            }


        }
    }

    /**
     * The caller must ensure mediaPlayer is non-null. Audio focus is not released here; only the
     * play button's pause path abandons it.
     */
    public void PausePlayer() {
        isPause = true;
        playpausefloating.setImageResource(R.drawable.ic_play_player);
        mediaPlayer.pause();
    }

    /**
     * Accepts an Integer from the seek bar or a Long from the step buttons. The value is passed
     * through a String so it can be parsed as both long and int, and it always fits an int because
     * it never exceeds the song duration. It updates the split label, moves the play bar, seeks
     * the player, and pauses it if it is playing.
     */
    public void SetValue(Number progress) {
       String value = String.valueOf(progress);
        SplitPointDurationTextview.setText("" + AudioMp3EditorUtility.getDurationInMili(Long.valueOf(value)));
        int position = Integer.parseInt(value);
        MusicProgressSeekbar.setProgress(position);
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(position);

            currentplaytime.setText(AudioMp3EditorUtility.getDurationInMili((long) mediaPlayer.getCurrentPosition()));
            if (mediaPlayer.isPlaying()) {
                PausePlayer();
                playpausefloating.setImageResource(R.drawable.ic_play);
            }
        }
    }

    /**
     * For example, 3725000 ms gives hour 1, min 2, sec 5, which prints "01:02:05". A time under an
     * hour prints as "mm:ss", and hours wrap at 24.
     */
    public String getDuration(Long milliseconds) {

        int sec = (int) (milliseconds / 1000) % 60;
        int min = (int) ((milliseconds / (1000 * 60)) % 60);
        int hour = (int) ((milliseconds / (1000 * 60 * 60)) % 24);
        String complete = "";
        if (hour == 0) {
            complete = String.format("%02d:%02d", min, sec);
        } else if (hour != 0) {
            complete = String.format("%02d:%02d:%02d", hour, min, sec);
        } else {
            complete = "";
        }
        return complete;
    }

    /**
     * Tears down the tick and the player, then calls finish directly instead of
     * super.onBackPressed. The Cancel text and the toolbar's home button use this same path.
     */
    @Override
    public void onBackPressed() {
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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_splitter);
        toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            toolbar.setTitle(getResources().getString(R.string.audio_splitter));
            setSupportActionBar(toolbar);

            if (getSupportActionBar() != null) {
                AudioMp3EditorUtility.changeToolbarFont(this, toolbar);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }

        }
        // The song passed under the key "songmodel". Its duration, location, title and albumId are
        // used throughout the screen.
        songModel = getIntent().getParcelableExtra("songmodel");
        AudioAlbumArt = findViewById(R.id.AudioAlbumArt);
        MusicProgressSeekbar = findViewById(R.id.MusicProgressSeekbar);
        currentplaytime = findViewById(R.id.currentplaytime);
        CancelTextView = findViewById(R.id.CancelTextView);
        totaltime = findViewById(R.id.totaltime);
        TopbannerLayout = findViewById(R.id.TopbannerLayout);
        playpausefloating = findViewById(R.id.PlayPauseImageView);
        SplitPointDurationTextview = findViewById(R.id.SplitDurationTextview);
        SplitAudioTextView = findViewById(R.id.SplitAudionowTextView);
        SplitPointDownImageView = findViewById(R.id.SplitDownImageView);
        SplitPointUpImageView = findViewById(R.id.SplitUpImageView);
        SplitProgressSeekbar = findViewById(R.id.SplitProgressSeekbar);
        SplitPointLableTextView = findViewById(R.id.SplitPointLableTextView);
        DurationGapTextView = findViewById(R.id.DurationGapTextView);
        // The label shows the current step size used by the up and down buttons.
        DurationGapTextView.setText(AudioMp3EditorUtility.getChangeDuratioGap(this));
        DurationGapTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferencesUtility.getInstance(AudioSplitterActivity.this);
                // Each tap adds one to the stored gap and refreshes the label. getInstance is
                // called with this context before each static access.
                int gap = PreferencesUtility.GetGapDuration();
                PreferencesUtility.getInstance(AudioSplitterActivity.this);
                PreferencesUtility.SetGapDuration(gap + 1);
                DurationGapTextView.setText(AudioMp3EditorUtility.getChangeDuratioGap(AudioSplitterActivity.this));

            }
        });

        AudioMp3EditorUtility.setFont(totaltime, "light.ttf");
        AudioMp3EditorUtility.setFont(currentplaytime, "light.ttf");
        AudioMp3EditorUtility.setFont(SplitPointLableTextView, "light.ttf");
        AudioMp3EditorUtility.setFont(SplitAudioTextView, "default.ttf");
        AudioMp3EditorUtility.setFont(CancelTextView, "default.ttf");

        AudioMp3EditorUtility.setFont(DurationGapTextView, "light.ttf");


        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // The banner is created and added only when CheckInternet succeeds; otherwise adView stays
        // null and the lifecycle methods skip it.
        if (AudioMp3EditorUtility.CheckInternet(this)) {
            adView = AudioMp3EditorApplication.GetSmartBannerView(this);
            if (adView != null) {
                TopbannerLayout.addView(adView);
            }
        }

        // The split point starts at half the duration, so a track of 240000 ms starts split at
        // 120000.
        SplitProgressSeekbar.setMax(songModel.duration);
        SplitProgressSeekbar.setProgress(songModel.duration / 2);
        SplitPointDurationTextview.setText("" + AudioMp3EditorUtility.getDurationInMili(Long.valueOf(songModel.duration / 2)));
        SplitProgressSeekbar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags call SetValue. The step buttons set the progress from code, and
                // this check keeps that from running SetValue a second time.
                if (fromUser) {
                    SetValue(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {


            }
        });

        CancelTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        SplitPointDownImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String progress = String.valueOf(SplitProgressSeekbar.getProgress());
                try {
                    if (!progress.isEmpty() && !progress.isEmpty()) {
                        // Moves the split point back by the gap, and only while it stays above
                        // zero. For example, progress 90000 with a gap of 5000 moves to 85000.
                        // NumberFormatException is an IllegalArgumentException and is caught
                        // below.
                        long currentprog = Long.parseLong(progress) - AudioMp3EditorUtility.getgapdurationFormated(AudioSplitterActivity.this);
                        if (currentprog > 0) {
                            SetValue(currentprog);
                            SplitProgressSeekbar.setProgress((int) currentprog);
                        }
                    }
                } catch (IllegalArgumentException e) {

                }
            }
        });

        SplitPointUpImageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String progress = String.valueOf(SplitProgressSeekbar.getProgress());
                try {
                    if (!progress.isEmpty() && !progress.isEmpty()) {
                        long currentprog = Long.parseLong(progress);
                        long maxduration = songModel.duration;
                        // Moves the split point forward by the gap, and only while it stays below
                        // the song duration.
                        long newprogress =  currentprog + AudioMp3EditorUtility.getgapdurationFormated(AudioSplitterActivity.this);
                        if (newprogress < maxduration) {
                            SetValue(newprogress);
                            SplitProgressSeekbar.setProgress((int) newprogress);
                        }

                    }
                } catch (IllegalArgumentException e) {

                }
            }
        });

        try {
            // The listener returns false, so Glide still sets the image into AudioAlbumArt itself.
            // The blurred copy replaces it when CreateBlurAlbum finishes.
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


        MusicProgressSeekbar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek the player; the tick's own setProgress calls pass fromUser
                // as false.
                if (fromUser) {
                    if (mediaPlayer != null) {
                        mediaPlayer.seekTo(progress);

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
        playpausefloating.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // When not paused, a missing or finished player is rebuilt through
                        // PlayMediaPlayer and starts from the beginning, and a playing one is
                        // paused and gives up audio focus.
                        if (!isPlayerPause()) {

                            if (mediaPlayer != null) {
                                if (!mediaPlayer.isPlaying()) {

                                    PlayMediaPlayer();

                                } else {
                                    PausePlayer();
                                    mAudioManager.abandonAudioFocus(onAudioFocusChangeListener);

                                }
                            } else {
                                PlayMediaPlayer();

                            }

                        } else {

                            /* request audio focus for playback */
                            mAudioManager.requestAudioFocus(onAudioFocusChangeListener,
                                    // Use the music stream.
                                    AudioManager.STREAM_MUSIC,
                                    // Request transient focus.
                                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);


                            // The player is present here: isPause becomes true only through
                            // PausePlayer, which needs a player, and it is cleared wherever the
                            // player is dropped.
                            mediaPlayer.start();
                            isPause = false;
                            // The 1 ms delay refreshes the position right away on resume, instead
                            // of after a full second. A tick still pending is removed first.
                            MusicProgressSeekbar.removeCallbacks(onEverySecond);
                            MusicProgressSeekbar.postDelayed(onEverySecond, 1);
                            playpausefloating.setImageResource(R.drawable.ic_paus_player);
                        }


                    }
                }
        );
        totaltime.setText(AudioMp3EditorUtility.getDurationInMili(Long.valueOf(songModel.duration)));
        SplitAudioTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SplitNow();
            }
        });
        // Playback starts as soon as the screen opens, and the ffmpeg binary is loaded right
        // after.
        PlayMediaPlayer();
        loadFFMpegBinary();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The ad view follows the activity lifecycle: pause, resume and destroy are forwarded when
        // an ad was added. However the screen ends, the player is released and focus given up.
        if (adView != null) {
            adView.destroy();
        }
        // The tick is removed before the player is released so that a pending run does not read a
        // released player.
        MusicProgressSeekbar.removeCallbacks(onEverySecond);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // Audio focus is given up even if playback was already paused.
        mAudioManager.abandonAudioFocus(onAudioFocusChangeListener);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the toolbar's home button is handled here; every other item goes to the superclass.
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }
}
