/*
 * Runs one FFmpeg audio job described by an FfmpegModel passed in the launching intent, shows its
 * progress, and then hands the result to a preview screen. onCreate binds the views and starts the
 * job either at once or after a loaded interstitial ad is closed. StartFfmpegProcess builds the
 * argument list for the model's action type, and execFFmpegBinary runs it asynchronously while
 * calculateTime feeds progress into the circular bar and duration text. The completion callback
 * either rescans the output and opens AudioPreviewActivity, or shows the failure layout. The
 * complete flag, shared by that callback and onBackPressed, decides whether back leaves directly
 * or first asks to cancel and discard the output.
 */
package com.bravivio.mp3alleditor.ui;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.arthenica.mobileffmpeg.Config;
import com.arthenica.mobileffmpeg.ExecuteCallback;
import com.arthenica.mobileffmpeg.FFmpeg;
import com.arthenica.mobileffmpeg.Statistics;
import com.arthenica.mobileffmpeg.StatisticsCallback;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.bravivio.mp3alleditor.AudioMp3EditorApplication;
import com.bravivio.mp3alleditor.R;
import com.bravivio.mp3alleditor.models.FfmpegModel;
import com.bravivio.mp3alleditor.utils.AppUtils;
import com.bravivio.mp3alleditor.utils.AudioMp3EditorUtility;

import java.io.File;
import java.util.Arrays;

public class FfmpegActivity extends AppCompatActivity {

    /**
     * Job description read from the "ff_model" extra; onCreate checks it for null only around the
     * toolbar title, so every other use expects it to be set.
     */
    private FfmpegModel ffmpegModel;
    private Toolbar toolbar;

    private CircularProgressBar FFmpegProgressBar;
    private TextView ProgressDuration, ProgressCountTextView;
    private InterstitialAd interstitialAd;
    /**
     * True when onCreate showed a loaded interstitial, meaning the job start is left to the ad's
     * close listener instead of onCreate.
     */
    private boolean IsAdLoaded = false;
    private LinearLayout BannerAdLayout, fail_linear, data_linear;
    private AdView adView;
    /**
     * Becomes true once the job ends in success or in a failure other than cancel; onBackPressed
     * then skips the cancel dialog.
     */
    private Boolean complete = false;

    /**
     * Removes a file both from the MediaStore audio table and from disk. The row is found by
     * matching its DATA column to the exact path; when a row exists it is deleted by id and a
     * rescan of the path is requested. In either branch the file itself is deleted if it still
     * exists, so a path unknown to the store is still cleaned up.
     */
    private void Deletemp3file(String fpath) {

        String[] projection = {BaseColumns._ID};
        String[] selection = {fpath};
        Cursor c = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, MediaStore.Audio.Media.DATA + " = ?", selection, null);
        ContentResolver resolver = getContentResolver();

        if (c.moveToFirst()) {

            int idColumn = c.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
            long id = c.getLong(idColumn);
            Uri deleteUri = ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
            resolver.delete(deleteUri, null, null);
            callBroadCast(FfmpegActivity.this, fpath);

            File file = new File(fpath);
            if (file.exists()) {
                file.delete();
            }

        } else {
            System.out.println(" File Not Found In Media Store ");
            File file = new File(fpath);
            if (file.exists()) {
                file.delete();
            }
        }
        // Closed after both branches, so the cursor is released whether or not a row matched.
        c.close();
    }

    /**
     * Picks the FFmpeg argument list from the model's action type. The four checks are
     * independent, so only the matching one runs; an unknown type runs nothing and leaves the
     * screen at zero progress. Each command starts with -y so an existing file at the output path
     * is overwritten without a prompt.
     */
    private void StartFfmpegProcess() {

        if (ffmpegModel.getActionType() == AppUtils.AUDIO_ACTION_AUDIO_CONVERTER) {
            // Re-encodes the song at its location with the audio bitrate taken from
            // getSongSamplerate, and stamps the title from the input filename plus the song's
            // album and artist tags.
            String[] command = {
                    "-y", "-i", ffmpegModel.getSong().location,
                    "-b:a", ffmpegModel.getSongSamplerate(), "-preset", "ultrafast", "-hide_banner",
                    "-metadata", "title=" + ffmpegModel.getInputFilename(),
                    "-metadata", "album=" + ffmpegModel.getSong().albumName,
                    "-metadata", "artist=" + ffmpegModel.getSong().artistName, ffmpegModel.getOutputPath()};

            System.out.println("=========command========" + Arrays.toString(command));
            execFFmpegBinary(command);
        }

        if (ffmpegModel.getActionType() == AppUtils.AUDIO_ACTION_AUDIO_VOLUME) {
            // Applies the volume audio filter with the model's factor, re-encoding and copying the
            // same three tags as the converter.
            String[] command = {
                    "-y", "-i", ffmpegModel.getSong().location,
                    "-preset", "ultrafast",
                    "-af", "volume=" + ffmpegModel.getAudioVolume(),
                    "-metadata", "title=" + ffmpegModel.getInputFilename(),
                    "-metadata", "album=" + ffmpegModel.getSong().albumName,
                    "-metadata", "artist=" + ffmpegModel.getSong().artistName, ffmpegModel.getOutputPath()};

            execFFmpegBinary(command);
        }

        if (ffmpegModel.getActionType() == AppUtils.AUDIO_ACTION_AUDIO_VIDEO) {
            // Reads the input file path and drops video streams with -vn, keeping only audio, and
            // writes fixed album and artist tags.
            String[] command = {
                    "-y", "-i", ffmpegModel.getInputFilepath(), "-vn",
                    "-preset", "ultrafast", "-hide_banner",
                    "-metadata", "album=Audio Mp3 Editor", "-metadata", "artist=Audio Extractor",
                    ffmpegModel.getOutputPath()
            };

            execFFmpegBinary(command);
        }

        if (ffmpegModel.getActionType() == AppUtils.AUDIO_ACTION_AUDIO_OMITTER) {
            // Joins two inputs end to end: the concat filter takes the audio stream of each input
            // and emits one audio-only stream (n=2 segments, v=0 video, a=1 audio).
            String[] command = {
                    "-y", "-i", ffmpegModel.getFirstPath(),
                    "-i", ffmpegModel.getSecondPath(),
                    "-filter_complex", "[0:a][1:a]concat=n=2:v=0:a=1", "-preset", "ultrafast",
                    ffmpegModel.getOutputPath(), "-hide_banner",
            };

            execFFmpegBinary(command);
        }
    }

    /**
     * Registers the statistics listener that turns FFmpeg's elapsed output time into a percentage
     * and an elapsed/total duration string. The total is read once into totalDuration; time is
     * multiplied by 100 before integer division, so a time of 30000 against a total of 120000
     * gives 25. Reports with time 0 or below are skipped, and a percent above 100 is dropped, so
     * this listener never moves the bar past full.
     */
    private void calculateTime() {
        final double totalDuration = ffmpegModel.getOutputDuration();
        // The callback is registered globally on Config and keeps reporting for whatever FFmpeg
        // execution is running, until onDestroy removes it.
        Config.enableStatisticsCallback(new StatisticsCallback() {
            public void apply(Statistics newStatistics) {
                int time = newStatistics.getTime();
                if (time > 0) {
                    try {
                        // A total under 1 truncates to 0 here and the integer division throws
                        // ArithmeticException, which the catch below prints, so no progress is
                        // shown.
                        int progressWave = (time * 100) / (int) totalDuration;

                        if (progressWave <= 100) {
                            // Splits elapsed milliseconds into hours, minutes and seconds; 3725000
                            // gives 3725 seconds, then 1 hour with remainder 125, which is 2
                            // minutes and 5 seconds.
                            int sec = time / 1000;
                            final long hours = sec / 3600;
                            long remainder = sec % 3600;
                            final long minutes = remainder / 60;
                            int seconds = (int) (remainder % 60);
                            final String final_time = String.format(getResources().getString(R.string.durationformatprogress), hours, minutes, seconds);
                            // The listener runs off the main thread, so view updates are posted to
                            // the UI thread; progressWave and final_time are captured as
                            // effectively final values.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    FFmpegProgressBar.setProgress(progressWave);
                                    ProgressCountTextView.setText(progressWave + "%");
                                    ProgressDuration.setText(final_time + "  /  " + AudioMp3EditorUtility.getDuration((long) totalDuration));
                                }
                            });
                        }
                    } catch (Exception e) {
                        System.out.println("=========time calculation exception===========" + e);
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Asks the system to index the given path. From API 14 it scans that single file with a
     * listener that does nothing; on older releases it broadcasts ACTION_MEDIA_MOUNTED for the
     * whole external storage root instead. Public and static so it can be called with any context.
     */
    public static void callBroadCast(Context context, String path) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            MediaScannerConnection.scanFile(context, new String[]{
                            path}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                        }
                    });
        } else {
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
        }
    }

    /**
     * Starts the command asynchronously and returns at once; the ExecuteCallback later reports the
     * return code. A cancel code is deliberately left alone here because the back-dialog path that
     * calls FFmpeg.cancel already deletes the output and finishes.
     */
    private void execFFmpegBinary(final String[] command) {
        try {
            System.out.println("======start new ffmpeg task===========");
            FFmpeg.executeAsync(command, new ExecuteCallback() {
                @Override
                public void apply(final long executionId, final int returnCode) {

                    if (returnCode == Config.RETURN_CODE_SUCCESS) {

                        ProgressCountTextView.setText("100%");
                        FFmpegProgressBar.setProgress(100);
                        complete = true;

                        // The preview is opened from the scan listener, so it receives the path
                        // the scan reports once the file is indexed; this activity then finishes
                        // so back from the preview does not return to a finished job.
                        MediaScannerConnection.scanFile(FfmpegActivity.this, new String[]{
                                ffmpegModel.getOutputPath()}, null,
                                new MediaScannerConnection.OnScanCompletedListener() {
                                    public void onScanCompleted(String path, Uri uri) {
                                        System.out.println(" Path " + path);
                                        System.out.println(" Uri " + uri);

                                        Intent intent = new Intent(FfmpegActivity.this, AudioPreviewActivity.class);
                                        intent.putExtra("newsonguri", path);
                                        startActivity(intent);
                                        finish();
                                    }

                                });

                    } else if (returnCode != Config.RETURN_CODE_CANCEL) {
                        // Marking the job complete makes back leave without the cancel prompt; the
                        // progress layout is then swapped for the failure layout.
                        complete = true;
                        // remove the incomplete output file
                        Deletemp3file(ffmpegModel.getOutputPath());

                        data_linear.setVisibility(View.GONE);
                        fail_linear.setVisibility(View.VISIBLE);

                        System.out.println("=======error inconverting=======" + returnCode);
                    }
                }
            });

            // report progress while ffmpeg runs
            calculateTime();

        } catch (Exception ignored) {
        }
    }

    /**
     * Wraps the command build so an exception there, such as from a null model or song, is printed
     * instead of crashing the activity.
     */
    private void startProcess() {
        try {
            StartFfmpegProcess();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Once the job is complete, back clears the keep-screen-on flag and opens HomeActivity with
     * FLAG_ACTIVITY_CLEAR_TOP, which removes screens above an existing HomeActivity instance.
     * Otherwise a yes/no dialog asks to cancel, with the message chosen by action type and left
     * empty for an unknown type.
     */
    @Override
    public void onBackPressed() {

        if (complete) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            startActivity(new Intent(FfmpegActivity.this, HomeActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        } else {
            String message = "";
            if (ffmpegModel.getActionType() == AppUtils.AUDIO_ACTION_AUDIO_CONVERTER) {
                message = getResources().getString(R.string.cancel_convert_msg);
            }

            if (ffmpegModel.getActionType() == AppUtils.AUDIO_ACTION_AUDIO_VOLUME) {
                message = getResources().getString(R.string.cancel_volume_msg);
            }

            if (ffmpegModel.getActionType() == AppUtils.AUDIO_ACTION_AUDIO_VIDEO) {
                message = getResources().getString(R.string.cancel_extract_msg);
            }

            if (ffmpegModel.getActionType() == AppUtils.AUDIO_ACTION_AUDIO_OMITTER) {
                message = getResources().getString(R.string.cancel_volume_msg);
            }

            AudioMp3EditorUtility.showAlertDialog(FfmpegActivity.this,
                    "" + getResources().getString(R.string.file_save_button_cancel),
                    "" + message,
                    "" + getResources().getString(R.string.yes),
                    "" + getResources().getString(R.string.no),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                // Cancel stops the running execution, then the partial output is
                                // removed from the media store and disk before leaving.
                                FFmpeg.cancel();
                                Deletemp3file(ffmpegModel.getOutputPath());
                                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                                finish();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });


        }
    }

    /**
     * Keep-screen-on is set first so the display stays on for the whole job. The interstitial
     * close listener and the direct call further down both lead to startProcess, but only one path
     * is taken, chosen by whether a loaded ad was shown.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ffmpegModel = (FfmpegModel) getIntent().getSerializableExtra("ff_model");

        interstitialAd = AudioMp3EditorApplication.GetLocalInterstitialAd();

        if (interstitialAd != null && interstitialAd.isLoaded()) {
            AudioMp3EditorApplication.ShowLocalInterstitialAd();
            IsAdLoaded = true;
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    startProcess();
                }
            });
        }

        // Views must be bound before the job can start, because the FFmpeg callbacks and progress
        // listener write to them.
        setContentView(R.layout.activity_ffmpeg);

        toolbar = findViewById(R.id.toolbar);
        FFmpegProgressBar = findViewById(R.id.FFmpegProgressBar);
        ProgressDuration = findViewById(R.id.ProgressDuration);
        BannerAdLayout = findViewById(R.id.BannerAdLayout);
        ProgressCountTextView = findViewById(R.id.ProgressCountTextView);
        fail_linear = findViewById(R.id.fail_linear);
        data_linear = findViewById(R.id.data_linear);

        // Zeroed values stay visible until the first statistics report arrives.
        FFmpegProgressBar.setProgress(0);
        ProgressCountTextView.setText("0 %");
        ProgressDuration.setText("00:00:00/00.00.00");

        if (toolbar != null) {

            if (ffmpegModel != null) {

                if (ffmpegModel.getActionType() == AppUtils.AUDIO_ACTION_AUDIO_CONVERTER) {
                    toolbar.setTitle(getString(R.string.Audio_convert));
                }

                if (ffmpegModel.getActionType() == AppUtils.AUDIO_ACTION_AUDIO_VOLUME) {
                    toolbar.setTitle(getString(R.string.audio_volume));
                }

                if (ffmpegModel.getActionType() == AppUtils.AUDIO_ACTION_AUDIO_VIDEO) {
                    toolbar.setTitle(getString(R.string.Audio_extracter));
                }

                if (ffmpegModel.getActionType() == AppUtils.AUDIO_ACTION_AUDIO_OMITTER) {
                    toolbar.setTitle(getString(R.string.audio_omitter_label));
                }
            }

            setSupportActionBar(toolbar);
            if (getSupportActionBar() != null) {
                AudioMp3EditorUtility.changeToolbarFont(this, toolbar);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
                getSupportActionBar().setDisplayShowHomeEnabled(true);
            }
        }


        AudioMp3EditorUtility.setFont(ProgressDuration, "light.ttf");
        AudioMp3EditorUtility.setFont(ProgressCountTextView, "default.ttf");

        // Starts the job here only when no ad took over the start.
        if (!IsAdLoaded) {
            startProcess();
            IsAdLoaded = false;
        }

        // The banner is requested only when the internet check passes; if GetSmartBannerView
        // returns null, no banner is added.
        if (AudioMp3EditorUtility.CheckInternet(FfmpegActivity.this)) {
            adView = AudioMp3EditorApplication.GetSmartBannerView(FfmpegActivity.this);
            if (adView != null)
                BannerAdLayout.addView(adView);
        }
    }

    /**
     * Passing null unregisters the listener set by calculateTime, so later reports do not write
     * into this destroyed activity's views.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adView != null)
            adView.destroy();
        Config.enableStatisticsCallback(null);
    }

    /**
     * The up arrow follows the same path as the back key, including the cancel dialog; every item,
     * handled or not, returns true.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();

                return true;
        }
        return true;
    }

    /**
     * Forwards pause to the banner so it stops refreshing while the activity is not in front.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (adView != null)
            adView.pause();

    }

    /**
     * Resumes the banner paused in onPause.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (adView != null)
            adView.resume();
    }

}
