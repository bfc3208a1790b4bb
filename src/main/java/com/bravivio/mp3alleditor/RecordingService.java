package com.bravivio.mp3alleditor;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.media.MediaRecorder;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Records the microphone into a new file in AUDIO_RECORDER from start until stopService. The file
 * is then handed to the media scanner so the loaders find it.
 */
public class RecordingService extends Service {
    private static final String LOG_TAG = "RecordingService";
    private static final String CHANNEL_ID = "recorder";
    private static final int NOTIFICATION_ID = 9;

    /**
     * The file being recorded, or the last one recorded.
     */
    public static String mFilePath = null;
    private MediaRecorder mRecorder = null;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (mRecorder == null) {
            startRecording();
        }
        return START_NOT_STICKY;
    }

    private void startRecording() {
        File dir = new File(AudioMp3EditorApplication.AUDIO_RECORDER);
        if (!dir.exists()) dir.mkdirs();
        String name = "Recording_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File file = new File(dir, name + ".m4a");
        for (int i = 1; file.exists(); i++) {
            file = new File(dir, name + "_" + i + ".m4a");
        }
        mFilePath = file.getAbsolutePath();

        mRecorder = new MediaRecorder();
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mRecorder.setAudioSamplingRate(44100);
        mRecorder.setAudioEncodingBitRate(128000);
        mRecorder.setOutputFile(mFilePath);
        try {
            mRecorder.prepare();
            mRecorder.start();
        } catch (IOException | RuntimeException e) {
            Log.e(LOG_TAG, "recording failed", e);
            mRecorder.release();
            mRecorder = null;
            stopSelf();
            return;
        }
        startForeground(NOTIFICATION_ID, buildNotification());
    }

    private android.app.Notification buildNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.audio_recoder), NotificationManager.IMPORTANCE_LOW));
        }
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_aar_recoder)
                .setContentTitle(getString(R.string.audio_recoder))
                .setContentText(getString(R.string.record_in_progress))
                .setOngoing(true)
                .build();
    }

    @Override
    public void onDestroy() {
        if (mRecorder != null) {
            File file = new File(mFilePath);
            try {
                mRecorder.stop();
            } catch (RuntimeException e) {
                // stop() fails when nothing was recorded; the file is then unusable
                file.delete();
            }
            mRecorder.release();
            mRecorder = null;
            stopForeground(true);
            // A discarded recording is already deleted
            if (file.exists()) {
                MediaScannerConnection.scanFile(this, new String[]{mFilePath}, null, null);
            }
        }
        super.onDestroy();
    }
}
