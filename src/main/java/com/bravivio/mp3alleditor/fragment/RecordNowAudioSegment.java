/*
 * Controls audio recording from one button that alternately starts and stops RecordingService.
 * While recording, the fragment holds audio focus, keeps the screen on, runs a chronometer and
 * animates a prompt with one to three dots. mStartRecording decides what the next press does, and
 * start records whether a recording is running, which the host AudioRecoderActivity checks through
 * backpressmethod before leaving. The host must hand itself in through setrecorddata first. On
 * Android M and later, the button is wired only when the storage and microphone permissions are
 * already granted.
 */
package com.bravivio.mp3alleditor.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.bravivio.mp3alleditor.AudioMp3EditorApplication;
import com.bravivio.mp3alleditor.R;
import com.bravivio.mp3alleditor.RecordingService;
import com.bravivio.mp3alleditor.listeners.RecorderInterface;
import com.bravivio.mp3alleditor.permissions.AudioMp3EditorPermission;
import com.bravivio.mp3alleditor.ui.AudioRecoderActivity;
import com.bravivio.mp3alleditor.utils.AudioMp3EditorUtility;

import java.io.File;

@SuppressLint("ValidFragment")
public class RecordNowAudioSegment extends Fragment implements RecorderInterface {
    private static final String ARG_POSITION = "position";
    private static final String LOG_TAG = "RecordNowAudioSegment";
    /**
     * Holds the last argument onRecord carried out; backpressmethod reads it to decide whether a
     * recording is running.
     */
    Boolean start = false;
    private FloatingActionButton mRecordButton = null;
    private TextView mRecordingPrompt;
    /**
     * Position in the dot cycle, where 0, 1 and 2 select one, two and three dots. Starting leaves
     * it at 1 after showing the first dot, and stopping puts it back to 0.
     */
    private int mRecordPromptCount = 0;
    /**
     * True means the next press starts a recording; it is flipped after every onRecord call that
     * succeeds.
     */
    private boolean mStartRecording = true;
    private Chronometer mChronometer = null;
    /**
     * Set only through setrecorddata, and used by the cancel dialog and by backpressmethod, so
     * that call must come before either.
     */
    AudioRecoderActivity activity;

    private AudioManager.OnAudioFocusChangeListener focusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            // stop a running recording when focus is lost transiently
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT && !mStartRecording) {
                onRecord(mStartRecording);
                // The flag is flipped directly here because a stop through onRecord always returns
                // true. The next press then starts a new recording.
                mStartRecording = !mStartRecording;
            }
        }
    };

    /**
     * Looks up the views that onRecord updates and sets their fonts. It must run before
     * setonclick, since the click handler reaches onRecord.
     */
    private void Intilization(View rootview) {
        mChronometer = rootview.findViewById(R.id.chronometer);
        mRecordingPrompt = rootview.findViewById(R.id.recording_status_text);
        mRecordButton = rootview.findViewById(R.id.btnRecord);
        AudioMp3EditorUtility.setFont(mRecordingPrompt,"default.ttf");
        AudioMp3EditorUtility.setFont(mChronometer,"light.ttf");
    }

    private void MakeDir(String path) {
        File f=new File(path);
        if (!f.exists()) f.mkdirs();
    }

    /**
     * All three permissions must already be granted. If any is missing, the folder is not created,
     * the record button gets no listener, and nothing here requests them.
     */
    private void checkPermissionAndThenLoad() {
        if (AudioMp3EditorPermission.checkAppPermission(Manifest.permission.READ_EXTERNAL_STORAGE) &&
                AudioMp3EditorPermission.checkAppPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) &&
                AudioMp3EditorPermission.checkAppPermission(Manifest.permission.RECORD_AUDIO))
        {
            MakeDir(AudioMp3EditorApplication.AUDIO_RECORDER);
            setonclick();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_record, container, false);
        Intilization(rootView);

        // Before Marshmallow, permissions are granted at install, so the folder and the listener
        // are set up without checks.
        if (AudioMp3EditorUtility.isMarshmallow()) {
            checkPermissionAndThenLoad();
        }else {
                    MakeDir(AudioMp3EditorApplication.AUDIO_RECORDER);
            setonclick();

        }
        return rootView;
    }

    /**
     * Starts recording when start is true and stops it otherwise. It returns false only when audio
     * focus is refused, and then nothing else changes and the start field keeps its value. Every
     * other path stores start in the field and returns true.
     */
    private boolean onRecord(boolean start) {
        if (start) {
            AudioManager mAudioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
            // The focus listener registered here is what stops recording on a transient focus
            // loss; stopping and onDestroy abandon it.
            int result = mAudioManager.requestAudioFocus(focusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

            if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                return false;
            }
                //start recordings
                Intent intent = new Intent(getActivity(), RecordingService.class);
                mRecordButton.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_aar_stop));
                // Setting the base to now makes each recording's chronometer count from zero.
                mChronometer.setBase(SystemClock.elapsedRealtime());
                mChronometer.start();
                mChronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
                    @Override
                    public void onChronometerTick(Chronometer chronometer) {
                        // Worked example: starting shows one dot and sets the count to 1, so the
                        // first tick shows two dots. The next tick shows three dots and sets the
                        // count to -1, which the increment below turns into 0, so the following
                        // tick shows one dot again.
                        if (mRecordPromptCount == 0) {
                            if(mRecordingPrompt != null){
                                mRecordingPrompt.setText(getActivity().getResources().getString(R.string.record_in_progress) + ".");
                            }
                        } else if (mRecordPromptCount == 1) {
                            if(mRecordingPrompt != null){
                                mRecordingPrompt.setText(getActivity().getResources().getString(R.string.record_in_progress) + "..");
                            }
                        } else if (mRecordPromptCount == 2) {
                            if (mRecordingPrompt != null) {
                                mRecordingPrompt.setText(getActivity().getResources().getString(R.string.record_in_progress) + "...");
                            }
                            mRecordPromptCount = -1;
                        }

                        mRecordPromptCount++;
                    }

                });
                //start service here
                getActivity().startService(intent);
                //keep screen on while recording
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                if(mRecordingPrompt != null){
                    mRecordingPrompt.setText(getActivity().getResources().getString(R.string.record_in_progress) + ".");
                }
                // The first dot is shown at once instead of waiting for a tick, and this increment
                // is why the first tick shows two dots.
                mRecordPromptCount++;

        } else {
               //stop recordings
                mRecordButton.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_aar_recoder));
                mChronometer.stop();
                // The next recording starts the dots again from one.
                mRecordPromptCount = 0;
                // Resetting the base sets the stopped chronometer's display back to zero.
                mChronometer.setBase(SystemClock.elapsedRealtime());
                if(mRecordingPrompt != null){
                    mRecordingPrompt.setText(getActivity().getResources().getString(R.string.record_prompt));
                }
                if (getActivity()!=null){
                getActivity().stopService(new Intent(getActivity(), RecordingService.class));
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                ((AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(focusChangeListener);
                }
        }
        // The value is stored only after success, so backpressmethod sees true exactly while a
        // recording started here has not been stopped.
        this.start = start;
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the service when the fragment goes away, so recording does not continue past it,
        // and gives up audio focus, so a later focus loss no longer reaches this fragment.
        getActivity().stopService(new Intent(getActivity(), RecordingService.class));
        ((AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(focusChangeListener);
    }

    private void setonclick() {
        mRecordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accsessrecording();
            }
        });
    }

    /**
     * Asks whether to discard the recording. Yes stops RecordingService, deletes the file at
     * RecordingService.mFilePath if it exists and finishes the host activity. No only closes the
     * dialog and leaves the recording running.
     */
    private void showrecoderdialog(){
        AlertDialog.Builder  mAlertDialog=new AlertDialog.Builder(activity);
        final AlertDialog alert=mAlertDialog.create();
        mAlertDialog.setTitle(getString(R.string.cancel_record));
        mAlertDialog.setMessage(getString(R.string.cancel_record_msg)).setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getActivity().stopService(new Intent(activity, RecordingService.class));
                File file = new File(RecordingService.mFilePath);
                if (file.exists()) {
                      file.delete();
                }
                alert.dismiss();
                activity.finish();
            }
        });
        mAlertDialog.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                alert.dismiss();
            }
        }).show();
    }

    public void accsessrecording() {
        // The flag flips only when onRecord succeeds. After a press refused for lack of audio
        // focus, the next press tries to start again.
        if (onRecord(mStartRecording))
            mStartRecording = !mStartRecording;
      }

    /**
     * Links both directions: the fragment keeps the activity for finishing it and for building the
     * dialog, and the activity receives this instance through setInstance.
     */
    public void setrecorddata(AudioRecoderActivity activity) {
        this.activity=activity;
        this.activity.setInstance(this);
    }

    @Override
    public void backpressmethod() {
        // Leaving during a recording needs confirmation; otherwise the host closes at once.
        if(start){
            showrecoderdialog();
        }else {
            activity.finish();
        }
    }
}
