/*
 * Plays one song and lets the user pick a start and end in milliseconds on a range seekbar, by
 * dragging or with step buttons. After every change the player is left paused at the range start.
 * Saving asks for a file name and sound type, releases the player, and runs ffmpeg to copy the
 * range without re-encoding. On success the file is media-scanned for a content Uri, and
 * AfterSaveActionDialog reports the chosen button to afterSaveHandler. That leads to making the
 * file a default sound, setting it on a picked contact, or leaving, and every one of those routes
 * ends by finishing the activity.
 */
package com.bravivio.mp3alleditor.ui;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bravivio.mp3alleditor.AudioMp3EditorApplication;
import com.bravivio.mp3alleditor.R;
import com.bravivio.mp3alleditor.listeners.OnRangeSeekbarChangeListener;
import com.bravivio.mp3alleditor.models.Song;
import com.bravivio.mp3alleditor.musicdataloaders.SongLoader;
import com.bravivio.mp3alleditor.permissions.AudioMp3EditorPermission;
import com.bravivio.mp3alleditor.permissions.PermissionCallback;
import com.bravivio.mp3alleditor.utils.AudioMp3EditorUtility;
import com.bravivio.mp3alleditor.utils.PreferencesUtility;
import com.bravivio.mp3alleditor.view.AfterSaveActionDialog;
import com.bravivio.mp3alleditor.view.CrystalRangeSeekbar;
import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;

import java.util.ArrayList;

/**
 * Cuts the range chosen on CutProgressSeekbar out of the song whose path comes under "key" and
 * saves it in AUDIO_CUTTER, then offers to use the new file as a default sound or a contact's
 * ringtone.
 */
public class AudioCutterActivity extends AppCompatActivity {
    /**
     * Request codes that onActivityResult matches to tell a contact pick apart from a return from
     * the write-settings screen.
     */
    private static final int PICK_CONTACT = 1;
    private static final int WRITE_SETTINGS = 2;
    private SeekBar MusicProgressSeekbar;
    private TextView currentplaytime, totaltime, CancelTextView;
    private ImageView PlayPauseImageView, MinusStartImageView, PlusStartImageView, MinusEndImageView, PlusEndImageView;
    private TextView CutAudionowTextView, DurationGapTextView, LeftDurationTextview, RightDurationTextview;
    private CrystalRangeSeekbar CutProgressSeekbar;
    private ProgressDialog pd;
    private Song songModel;
    private MediaPlayer mediaPlayer;
    private FFmpeg ffmpeg;
    // The saved file and the position of its type in the save dialog (music, alarm, notification,
    // ringtone)
    private Uri newUri;
    private int saveType;

    /**
     * Ticks once a second during playback, moving the progress bar and time label. It reposts
     * itself only while the player is playing, so a pause stops it and every resume path must post
     * it again.
     */
    private Runnable onEverySecond = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                MusicProgressSeekbar.postDelayed(onEverySecond, 1000);
                MusicProgressSeekbar.setProgress(mediaPlayer.getCurrentPosition());
                currentplaytime.setText(AudioMp3EditorUtility.getDuration(Long.valueOf(mediaPlayer.getCurrentPosition())));
            }
        }
    };

    /**
     * Answers the AfterSaveActionDialog: arg1 is the id of the pressed button.
     */
    private Handler afterSaveHandler = new Handler() {
        @Override
        public void handleMessage(Message response) {
            if (response.arg1 == R.id.button_make_default) {
                // From Android 6, writing system settings needs the user's consent on a settings
                // screen. The answer returns through onActivityResult with WRITE_SETTINGS, which
                // calls MakeDefault there.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.System.canWrite(AudioCutterActivity.this)) {
                    startActivityForResult(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + getPackageName())), WRITE_SETTINGS);
                } else {
                    MakeDefault();
                }
            } else if (response.arg1 == R.id.button_choose_contact) {
                // Writing a contact's ringtone needs WRITE_CONTACTS. The answer to the request
                // arrives through onRequestPermissionsResult forwarding to
                // AudioMp3EditorPermission, and a refusal ends the activity.
                if (AudioMp3EditorPermission.checkAppPermission(Manifest.permission.WRITE_CONTACTS)) {
                    ChooseContact();
                } else {
                    AudioMp3EditorPermission.askForPermission(AudioCutterActivity.this, Manifest.permission.WRITE_CONTACTS, new PermissionCallback() {
                        @Override
                        public void permissionGranted() {
                            ChooseContact();
                        }

                        @Override
                        public void permissionRefused() {
                            finish();
                        }
                    });
                }
            } else {
                // Any other button closes the screen, and the saved file stays where it is.
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_cutter);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.audio_cutter));
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            AudioMp3EditorUtility.changeToolbarFont(this, toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // The path in the "key" extra must have a media store row, since this Song's duration and
        // location drive everything below.
        songModel = SongLoader.getSongFromPath(getIntent().getStringExtra("key"), this);
        MusicProgressSeekbar = findViewById(R.id.MusicProgressSeekbar);
        currentplaytime = findViewById(R.id.currentplaytime);
        totaltime = findViewById(R.id.totaltime);
        CancelTextView = findViewById(R.id.CancelTextView);
        PlayPauseImageView = findViewById(R.id.PlayPauseImageView);
        MinusStartImageView = findViewById(R.id.MinusStartImageView);
        PlusStartImageView = findViewById(R.id.PlusStartImageView);
        MinusEndImageView = findViewById(R.id.MinusEndImageView);
        PlusEndImageView = findViewById(R.id.PlusEndImageView);
        CutAudionowTextView = findViewById(R.id.CutAudionowTextView);
        DurationGapTextView = findViewById(R.id.DurationGapTextView);
        LeftDurationTextview = findViewById(R.id.LeftDurationTextview);
        RightDurationTextview = findViewById(R.id.RightDurationTextview);
        CutProgressSeekbar = findViewById(R.id.CutProgressSeekbar);
        AudioMp3EditorUtility.setFont(totaltime, "light.ttf");
        AudioMp3EditorUtility.setFont(currentplaytime, "light.ttf");
        AudioMp3EditorUtility.setFont(DurationGapTextView, "light.ttf");
        AudioMp3EditorUtility.setFont(LeftDurationTextview, "light.ttf");
        AudioMp3EditorUtility.setFont(RightDurationTextview, "light.ttf");
        AudioMp3EditorUtility.setFont(CutAudionowTextView, "default.ttf");
        AudioMp3EditorUtility.setFont(CancelTextView, "default.ttf");

        // The cut range starts out as the whole track, from 0 to duration in milliseconds.
        CutProgressSeekbar.setLeftValue(0);
        CutProgressSeekbar.setRightValue(songModel.duration);
        LeftDurationTextview.setText(AudioMp3EditorUtility.getDurationInMili(Long.valueOf(0)));
        RightDurationTextview.setText(AudioMp3EditorUtility.getDurationInMili(Long.valueOf(songModel.duration)));
        totaltime.setText(AudioMp3EditorUtility.getDuration(Long.valueOf(songModel.duration)));
        DurationGapTextView.setText(AudioMp3EditorUtility.getChangeDuratioGap(this));
        DurationGapTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap raises the stored gap preference by one and relabels it. How that value
                // becomes a step size is left to AudioMp3EditorUtility.
                int Durationgap = PreferencesUtility.getInstance(AudioCutterActivity.this).GetGapDuration();
                PreferencesUtility.getInstance(AudioCutterActivity.this).SetGapDuration(Durationgap + 1);
                DurationGapTextView.setText(AudioMp3EditorUtility.getChangeDuratioGap(AudioCutterActivity.this));
            }
        });
        // Each button moves one end by the gap; the start stays above 0 and before the end, the
        // end after the start and within the track, as in the omitter.
        MinusStartImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example with a gap of 1000: a start of 5000 becomes 4000. At a start of 1000 the
                // result, 0, is not above 0, so the tap is ignored.
                long min_sec = (long) CutProgressSeekbar.getSelectedLeftValue() - AudioMp3EditorUtility.getgapdurationFormated(AudioCutterActivity.this);
                if (min_sec > 0) {
                    SetRange(min_sec, (long) CutProgressSeekbar.getSelectedRightValue());
                }
            }
        });
        PlusStartImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The start moves up only while it stays strictly below the end, so the range
                // never shrinks to zero length.
                long min_sec = (long) CutProgressSeekbar.getSelectedLeftValue() + AudioMp3EditorUtility.getgapdurationFormated(AudioCutterActivity.this);
                long max_sec = (long) CutProgressSeekbar.getSelectedRightValue();
                if (min_sec < max_sec) {
                    SetRange(min_sec, max_sec);
                }
            }
        });
        MinusEndImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long min_sec = (long) CutProgressSeekbar.getSelectedLeftValue();
                // Example: start 4000, end 4500 and a gap of 1000 give 3500, which is not after
                // the start, so the tap is rejected.
                long max_sec = (long) CutProgressSeekbar.getSelectedRightValue() - AudioMp3EditorUtility.getgapdurationFormated(AudioCutterActivity.this);
                if (max_sec > min_sec) {
                    SetRange(min_sec, max_sec);
                }
            }
        });
        PlusEndImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long max_sec = (long) CutProgressSeekbar.getSelectedRightValue() + AudioMp3EditorUtility.getgapdurationFormated(AudioCutterActivity.this);
                // The end may reach exactly the track's duration but never pass it.
                if (max_sec <= songModel.duration) {
                    SetRange((long) CutProgressSeekbar.getSelectedLeftValue(), max_sec);
                }
            }
        });
        // Dragging the thumbs goes through the same display-and-seek path as the step buttons.
        CutProgressSeekbar.setOnRangeSeekbarChangeListener(new OnRangeSeekbarChangeListener() {
            @Override
            public void valueChanged(Number minValue, Number maxValue) {
                setMaxMinText(minValue, maxValue);
            }
        });
        MusicProgressSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek the player. The ticker's own setProgress calls arrive with
                // fromUser false, and without this check they would seek the player to its current
                // position every second.
                if (fromUser && mediaPlayer != null) {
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
        PlayPauseImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Three states: with no player, because none was built or it was released, one is
                // built and started; while playing, playback pauses; while paused, it resumes and
                // the ticker, which had stopped reposting, is posted again.
                if (mediaPlayer == null) {
                    PlayMediaPlayer();
                } else if (mediaPlayer.isPlaying()) {
                    PausePlayer();
                } else {
                    mediaPlayer.start();
                    MusicProgressSeekbar.postDelayed(onEverySecond, 1000);
                    PlayPauseImageView.setImageResource(R.drawable.ic_paus_player);
                }
            }
        });
        CancelTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        CutAudionowTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowSaveDialog();
            }
        });
        // The FFmpeg instance is fetched once here and later used by CutNow.
        ffmpeg = FFmpeg.getInstance(this);
        PlayMediaPlayer();
    }

    private void SetRange(long min, long max) {
        // Moves both thumbs and applies them, then reads the selected values back, so the labels
        // show what the seekbar accepted.
        CutProgressSeekbar.setLeftStartValue(min).setRightStartValue(max).apply();
        setMaxMinText(CutProgressSeekbar.getSelectedLeftValue(), CutProgressSeekbar.getSelectedRightValue());
    }

    /**
     * Shows the range and moves playback to its start, paused.
     */
    private void setMaxMinText(Number minValue, Number maxValue) {
        LeftDurationTextview.setText(AudioMp3EditorUtility.getDurationInMili((long) minValue));
        RightDurationTextview.setText(AudioMp3EditorUtility.getDurationInMili((long) maxValue));
        if (mediaPlayer != null) {
            // Seeking to the range start before pausing means the next press of play previews the
            // cut from its beginning.
            mediaPlayer.seekTo((int) (long) minValue);
            MusicProgressSeekbar.setProgress(mediaPlayer.getCurrentPosition());
            currentplaytime.setText(AudioMp3EditorUtility.getDuration(Long.valueOf(mediaPlayer.getCurrentPosition())));
            PausePlayer();
        }
    }

    private void PlayMediaPlayer() {
        // A fresh player is built on each call, so any earlier one must already be released or
        // null; the play button calls this only when mediaPlayer is null.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // The bar's maximum is the song's duration in milliseconds, the same unit as
        // getCurrentPosition, so positions map one to one.
        MusicProgressSeekbar.setMax(songModel.duration);
        MusicProgressSeekbar.setProgress(0);
        PlayPauseImageView.setImageResource(R.drawable.ic_paus_player);
        try {
            mediaPlayer.setDataSource(songModel.location);
            // prepare() is synchronous and runs on the UI thread; any failure here is only logged.
            mediaPlayer.prepare();
            mediaPlayer.start();
            MusicProgressSeekbar.postDelayed(onEverySecond, 1000);
        } catch (Exception ex) {
            Log.e("AudioCutter", "Error setting data source", ex);
        }
    }

    private void PausePlayer() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            PlayPauseImageView.setImageResource(R.drawable.ic_play_player);
            mediaPlayer.pause();
        }
    }

    private void ReleasePlayer() {
        // The ticker is removed first so it never queries a released player. Nulling the field
        // lets the play button build a new player.
        MusicProgressSeekbar.removeCallbacks(onEverySecond);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void ShowSaveDialog() {
        final Dialog SaveDialog = new Dialog(this, R.style.PlayerDialog);
        SaveDialog.setContentView(R.layout.editor_filesave_popup);
        final EditText FileNameEditText = SaveDialog.findViewById(R.id.filename);
        FileNameEditText.setText(AudioMp3EditorUtility.getDefaultFilename(" cut "));
        final Spinner SaveTypeSpinner = SaveDialog.findViewById(R.id.ringtone_type);
        final TextView NameError = SaveDialog.findViewById(R.id.mp3CutnameError);
        AudioMp3EditorUtility.setFont(FileNameEditText, "light.ttf");
        AudioMp3EditorUtility.setFont(NameError, "light.ttf");
        AudioMp3EditorUtility.textchangeListnerOnEdittext(FileNameEditText, NameError);
        // The order of these entries fixes the saveType positions that MakeDefault tests: 1 is
        // alarm, 2 is notification, and anything else is treated as ringtone.
        ArrayList<String> mlist = new ArrayList<>();
        mlist.add(getResources().getString(R.string.save_type_music));
        mlist.add(getResources().getString(R.string.save_type_alarm));
        mlist.add(getResources().getString(R.string.save_type_notification));
        mlist.add(getResources().getString(R.string.save_type_ringtone));
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, R.layout.spinner_default_view, mlist);
        dataAdapter.setDropDownViewResource(R.layout.spinner_layout);
        SaveTypeSpinner.setAdapter(dataAdapter);
        SaveDialog.findViewById(R.id.linear_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SaveDialog.dismiss();
            }
        });
        SaveDialog.findViewById(R.id.linear_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String filename = FileNameEditText.getText().toString().trim();
                // A name that is blank after trimming keeps the dialog open and shows the error.
                // saveType is stored before CutNow because the after-save handler needs it later.
                if (filename.length() != 0) {
                    SaveDialog.dismiss();
                    saveType = SaveTypeSpinner.getSelectedItemPosition();
                    CutNow(filename);
                } else {
                    NameError.setText(getResources().getString(R.string.enter_track_name));
                    FileNameEditText.requestFocus();
                }
            }
        });
        SaveDialog.show();
    }

    /**
     * Copies the chosen range into AUDIO_CUTTER with the input's extension; times go to ffmpeg in
     * seconds.
     */
    private void CutNow(String filename) {
        pd = new ProgressDialog(this);
        pd.setMessage("Please Wait....");
        pd.show();
        // The player is released before ffmpeg runs, so playback stops during the cut.
        ReleasePlayer();
        String extension = ".mp3";
        // The extension is taken from the last dot, e.g. "/sdcard/a.m4a" gives ".m4a", so the
        // copied streams keep a matching container. A path with no dot falls back to ".mp3".
        if (songModel.location.lastIndexOf(".") >= 0) {
            extension = songModel.location.substring(songModel.location.lastIndexOf("."));
        }
        final String outputPath = AudioMp3EditorUtility.makeFilepath(AudioMp3EditorApplication.AUDIO_CUTTER, filename, extension);
        long start = (long) CutProgressSeekbar.getSelectedLeftValue();
        // Example: a range of 65000 to 95000 ms gives -ss 65.0 and -t 30.0 seconds.
        long length = (long) CutProgressSeekbar.getSelectedRightValue() - start;
        // -y overwrites an existing file of the same name, and -c copy copies the streams without
        // re-encoding. -map_metadata 0 copies the input's tags, and the title tag is then replaced
        // by the file name.
        String[] command = {"-y", "-i", songModel.location, "-ss", "" + start / 1000.0, "-t", "" + length / 1000.0,
                "-c", "copy", "-map_metadata", "0", "-metadata", "title=" + filename, outputPath};
        try {
            ffmpeg.execute(command, new ExecuteBinaryResponseHandler() {
                @Override
                public void onFailure(String message) {
                    pd.dismiss();
                    Toast.makeText(AudioCutterActivity.this, R.string.cut_failed, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(String message) {
                    // Scanning adds the file to the media store and yields the content Uri that
                    // the ringtone and contact settings need.
                    MediaScannerConnection.scanFile(AudioCutterActivity.this, new String[]{outputPath}, null, new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, final Uri uri) {
                            // The scan callback arrives off the main thread, so the dialog work is
                            // posted to the UI thread.
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    pd.dismiss();
                                    // Set before the dialog opens, since the default-sound and
                                    // contact paths both read it.
                                    newUri = uri;
                                    // The message targets afterSaveHandler, so the dialog's answer
                                    // is handled there.
                                    new AfterSaveActionDialog(AudioCutterActivity.this, Message.obtain(afterSaveHandler)).show();
                                }
                            });
                        }
                    });
                }
            });
        } catch (FFmpegCommandAlreadyRunningException e) {
            // When another ffmpeg command is already running, the cut does not start and only the
            // progress dialog is closed.
            pd.dismiss();
        }
    }

    /**
     * Sets the new file as the phone's default sound of the chosen type; music counts as
     * ringtone.
     */
    private void MakeDefault() {
        // Ringtone unless the spinner chose alarm (position 1) or notification (position 2).
        int type = RingtoneManager.TYPE_RINGTONE;
        if (saveType == 1) {
            type = RingtoneManager.TYPE_ALARM;
        } else if (saveType == 2) {
            type = RingtoneManager.TYPE_NOTIFICATION;
        }
        RingtoneManager.setActualDefaultRingtoneUri(this, type, newUri);
        finish();
    }

    private void ChooseContact() {
        startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), PICK_CONTACT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On return from the settings screen, the default is set if writing is now allowed, and
        // MakeDefault then finishes. If writing is still not allowed, execution falls through to
        // the final finish.
        if (requestCode == WRITE_SETTINGS && Settings.System.canWrite(this)) {
            MakeDefault();
            return;
        }
        if (requestCode == PICK_CONTACT && resultCode == RESULT_OK && data != null) {
            ContentValues values = new ContentValues();
            // The picked contact's Uri from the result is updated with the new file's Uri as its
            // custom ringtone.
            values.put(ContactsContract.Contacts.CUSTOM_RINGTONE, newUri.toString());
            getContentResolver().update(data.getData(), values, null, null);
        }
        // Also reached after a cancelled pick or refused settings, so every return here ends the
        // screen.
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // This forwarding is what delivers the WRITE_CONTACTS answer to the callback passed from
        // afterSaveHandler.
        AudioMp3EditorPermission.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onBackPressed() {
        // The player is released so the audio stops along with the screen.
        ReleasePlayer();
        this.finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow takes the same path as back, so the player is released there too.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
