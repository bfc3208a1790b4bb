/*
 * Runs playback as a service: a queue of MediaStore audio ids, an index into it, and one
 * MediaPlayer holding the entry at that index. Requests come through the binder stub, which
 * MusicPlayer uses, and through onStartCommand intents with a command extra; both lead to the same
 * private methods. openCurrent is the only place that loads a track. It clears the track fields,
 * looks the id up in MediaStore, prepares the player and broadcasts META_CHANGED, and play,
 * gotoNext, prev and the queue edits all go through it. Changes are announced as broadcasts, and
 * the notification is in the foreground only while playing.
 */
package com.bravivio.mp3alleditor;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;
import android.provider.MediaStore;

import androidx.core.app.NotificationCompat;

import com.bravivio.mp3alleditor.mp3allinonehelper.MediaButtonIntentReceiver;
import com.bravivio.mp3alleditor.provider.RecentStore;
import com.bravivio.mp3alleditor.provider.SongPlayCount;
import com.bravivio.mp3alleditor.ui.AudioPlayingActivity;

import java.util.Random;

/**
 * Plays a queue of MediaStore audio ids with MediaPlayer. Activities reach it through MusicPlayer
 * and the HilioMusicService binder; media buttons and the sleep timer send it intents.
 */
public class MusicService extends Service implements MediaPlayer.OnCompletionListener {
    public static final String PLAYSTATE_CHANGED = "com.bravivio.mp3alleditor.playstatechanged";
    public static final String META_CHANGED = "com.bravivio.mp3alleditor.metachanged";
    public static final String REFRESH = "com.bravivio.mp3alleditor.refresh";
    public static final String PLAYLIST_CHANGED = "com.bravivio.mp3alleditor.playlistchanged";
    public static final String TRACK_ERROR = "com.bravivio.mp3alleditor.trackerror";
    public static final String SERVICECMD = "com.bravivio.mp3alleditor.musicservicecommand";
    public static final String STOP_ACTION = "com.bravivio.mp3alleditor.stop";

    /**
     * Mode values shared with MusicPlayer; the binder setters store whatever int they receive
     * without checking it.
     */
    public static final int SHUFFLE_NONE = 0;
    public static final int SHUFFLE_NORMAL = 1;
    public static final int REPEAT_NONE = 0;
    public static final int REPEAT_CURRENT = 1;
    public static final int REPEAT_ALL = 2;

    private static final int NOTIFICATION_ID = 1;
    private static final String CHANNEL_ID = "playback";
    /**
     * Column order matters: openCurrent and openFile read the cursor by indices 0 to 4 in this
     * order.
     */
    private static final String[] PROJECTION = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.DATA};

    private final Random mRandom = new Random();
    private MediaPlayer mPlayer;
    /**
     * True only after prepare succeeded for the current entry; duration, position and seek check
     * it because otherwise the player holds no prepared track.
     */
    private boolean mPrepared;
    private boolean mIsPlaying;
    private long[] mPlaylist = new long[0];
    /**
     * -1 means there is no current entry; enqueueNext then inserts at the front and loads index 0.
     */
    private int mPlayPos = -1;
    private long mAudioId = -1;
    private long mAlbumId = -1;
    private String mTrackName;
    private String mArtistName;
    private int mShuffleMode = SHUFFLE_NONE;
    private int mRepeatMode = REPEAT_NONE;
    private AudioManager mAudioManager;
    private ComponentName mMediaButtonReceiver;
    private MediaButtonIntentReceiver mNoisyReceiver;

    /**
     * Each binder method only hands off to the service's own methods, so binder calls and start
     * intents behave the same.
     */
    private final IBinder mBinder = new HilioMusicService.Stub() {
        public void openFile(String path) { MusicService.this.openFile(path); }
        public void open(long[] list, int position) { MusicService.this.open(list, position); }
        public void enqueueNext(long[] list) { MusicService.this.enqueueNext(list); }
        public void clearQueue() { MusicService.this.clearQueue(); }
        public int removeTrack(long id) { return MusicService.this.removeTrack(id); }
        public void refresh() { notifyChange(REFRESH); }
        public void stop() { MusicService.this.stop(); }
        public void pause() { MusicService.this.pause(); }
        public void play() { MusicService.this.play(); }
        public void prev(boolean forcePrevious) { MusicService.this.prev(forcePrevious); }
        public void next() { gotoNext(true); }
        public boolean isPlaying() { return mIsPlaying; }
        public long duration() { return mPrepared ? mPlayer.getDuration() : 0; }
        public long position() { return mPrepared ? mPlayer.getCurrentPosition() : 0; }
        public long seek(long pos) { return MusicService.this.seek(pos); }
        public long getAudioId() { return mAudioId; }
        public long getAlbumId() { return mAlbumId; }
        public String getArtistName() { return mArtistName; }
        public String getTrackName() { return mTrackName; }
        public int getShuffleMode() { return mShuffleMode; }
        public void setShuffleMode(int shufflemode) { mShuffleMode = shufflemode; }
        public int getRepeatMode() { return mRepeatMode; }
        public void setRepeatMode(int repeatmode) { mRepeatMode = repeatmode; }
        public int getAudioSessionId() { return mPlayer.getAudioSessionId(); }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        mPlayer = new MediaPlayer();
        mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mPlayer.setOnCompletionListener(this);
        // Media buttons reach the manifest receiver only while it is registered with the audio
        // manager; from Android 8 a manifest receiver no longer gets AUDIO_BECOMING_NOISY.
        mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        mMediaButtonReceiver = new ComponentName(this, MediaButtonIntentReceiver.class);
        mAudioManager.registerMediaButtonEventReceiver(mMediaButtonReceiver);
        // NotificationChannel exists only from Android 8 on, so the channel is created only there;
        // on older versions NotificationCompat ignores the channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mNoisyReceiver = new MediaButtonIntentReceiver();
            registerReceiver(mNoisyReceiver, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, getString(R.string.mp3all_songplayer), NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }
    }

    @Override
    public void onDestroy() {
        mAudioManager.unregisterMediaButtonEventReceiver(mMediaButtonReceiver);
        if (mNoisyReceiver != null) {
            unregisterReceiver(mNoisyReceiver);
        }
        mPlayer.release();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // If nothing is playing when the last client leaves, the service stops itself; while
        // playing it keeps running because it was also started. Returning false means a later bind
        // gets no onRebind call.
        if (!mIsPlaying) {
            stopSelf();
        }
        return false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // Started with startForegroundService, so it must go to the foreground at once.
            if (intent.getBooleanExtra("frommediabutton", false)) {
                startForeground(NOTIFICATION_ID, buildNotification());
            }
            String command = intent.getStringExtra("command");
            // Both an explicit STOP_ACTION and a stop command end in stop(), which also removes
            // the notification.
            if (STOP_ACTION.equals(intent.getAction()) || "stop".equals(command)) {
                stop();
            } else if ("togglepause".equals(command)) {
                if (mIsPlaying) {
                    pause();
                } else {
                    play();
                }
            } else if ("play".equals(command)) {
                play();
            } else if ("pause".equals(command)) {
                pause();
            } else if ("next".equals(command)) {
                gotoNext(true);
            } else if ("previous".equals(command)) {
                prev(false);
            } else {
                // An intent with no known command only brings the notification in line with the
                // current play state.
                updateNotification();
            }
        }
        // START_NOT_STICKY means the service is not recreated after its process is killed; the
        // intent != null check still guards a null intent.
        return START_NOT_STICKY;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // A finished track takes the non-forced path, so the repeat modes and the end of the queue
        // are honoured.
        gotoNext(false);
    }

    private void notifyChange(String what) {
        sendBroadcast(new Intent(what));
    }

    private Notification buildNotification() {
        Intent intent = new Intent(this, AudioPlayingActivity.class).putExtra("from_service", true);
        // FLAG_UPDATE_CURRENT reuses one pending intent for request code 0 and refreshes its
        // extras.
        PendingIntent content = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_play_player)
                .setContentTitle(mTrackName)
                .setContentText(mArtistName)
                .setContentIntent(content)
                .build();
    }

    private void updateNotification() {
        if (mIsPlaying) {
            startForeground(NOTIFICATION_ID, buildNotification());
        } else {
            // false leaves the notification on screen while paused but takes the service out of
            // the foreground.
            stopForeground(false);
        }
    }

    /**
     * Loads the queue entry at mPlayPos into the player, without starting it.
     */
    private boolean openCurrent() {
        // The player is reset and the fields are cleared first, so a failed lookup or prepare
        // leaves no track loaded instead of the previous track's metadata.
        mPlayer.reset();
        mPrepared = false;
        mIsPlaying = false;
        mAudioId = -1;
        mAlbumId = -1;
        mTrackName = null;
        mArtistName = null;
        String path = null;
        // An index outside the queue, such as -1 after clearQueue, skips the lookup and leaves
        // path null.
        if (mPlayPos >= 0 && mPlayPos < mPlaylist.length) {
            Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, PROJECTION,
                    MediaStore.Audio.Media._ID + "=?", new String[]{String.valueOf(mPlaylist[mPlayPos])}, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    mAudioId = cursor.getLong(0);
                    mTrackName = cursor.getString(1);
                    mArtistName = cursor.getString(2);
                    mAlbumId = cursor.getLong(3);
                    path = cursor.getString(4);
                }
                cursor.close();
            }
        }
        if (path != null) {
            try {
                mPlayer.setDataSource(path);
                // prepare is synchronous, so a slow file holds up the binder call or intent that
                // asked for it.
                mPlayer.prepare();
                mPrepared = true;
                // Play count and recents are updated on every successful load, including loads
                // that are never started.
                SongPlayCount.getInstance(this).bumpSongCount(mAudioId);
                RecentStore.getInstance(this).addSongId(mAudioId);
            } catch (Exception e) {
                mPlayer.reset();
                // Any failure in setDataSource or prepare returns the player to idle so the next
                // load can reuse it.
                notifyChange(TRACK_ERROR);
            }
        }
        // Sent even when nothing loaded, so screens can clear the old track details.
        notifyChange(META_CHANGED);
        return mPrepared;
    }

    private void openFile(String path) {
        Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, PROJECTION,
                MediaStore.Audio.Media.DATA + "=?", new String[]{path}, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // A path not in MediaStore changes nothing; a match replaces the whole queue with
                // that one id at position 0.
                open(new long[]{cursor.getLong(0)}, 0);
            }
            cursor.close();
        }
    }

    private void open(long[] list, int position) {
        // The caller's array is copied, so later changes to it do not alter the queue.
        mPlaylist = list.clone();
        mPlayPos = position;
        openCurrent();
    }

    private void enqueueNext(long[] list) {
        // Inserts after the current entry: queue [a,b,c] at position 0 with list [x,y] becomes
        // [a,x,y,b,c].
        long[] queue = new long[mPlaylist.length + list.length];
        int at = mPlayPos + 1;
        System.arraycopy(mPlaylist, 0, queue, 0, at);
        System.arraycopy(list, 0, queue, at, list.length);
        System.arraycopy(mPlaylist, at, queue, at + list.length, mPlaylist.length - at);
        mPlaylist = queue;
        // With no current entry, at was 0, so the new ids lead the queue and the first one is
        // loaded but not started.
        if (mPlayPos < 0) {
            mPlayPos = 0;
            openCurrent();
        }
        notifyChange(PLAYLIST_CHANGED);
    }

    private void clearQueue() {
        open(new long[0], -1);
        // true removes the notification too, since no track is left to show.
        stopForeground(true);
    }

    private int removeTrack(long id) {
        long[] queue = new long[mPlaylist.length];
        int count = 0;
        int before = 0;
        boolean current = false;
        // Keeps every other id in order and counts the matches before the current index, which is
        // how far that index must shift down.
        for (int i = 0; i < mPlaylist.length; i++) {
            if (mPlaylist[i] == id) {
                if (i < mPlayPos) {
                    before++;
                }
                current |= i == mPlayPos;
            } else {
                queue[count++] = mPlaylist[i];
            }
        }
        int removed = mPlaylist.length - count;
        if (removed > 0) {
            long[] rest = new long[count];
            System.arraycopy(queue, 0, rest, 0, count);
            if (current) {
                boolean wasPlaying = mIsPlaying;
                // If the current entry was removed, the index lands on the entry that followed it
                // and wraps past the end. For example, [a,b,a,c] at position 2 without a gives
                // [b,c] and (2-1)%2 = 1, which is c. [a,b,c] at position 2 without c gives (2-0)%2
                // = 0, which is a. An emptied queue gets -1.
                open(rest, count == 0 ? -1 : (mPlayPos - before) % count);
                // The new entry starts playing only if the removed one was playing.
                if (wasPlaying) {
                    play();
                }
            } else {
                mPlaylist = rest;
                // Otherwise the loaded track keeps playing untouched and only its index moves back
                // by the removed entries before it.
                mPlayPos -= before;
            }
        }
        return removed;
    }

    private void play() {
        // An unprepared player gets a load attempt first; if that fails, the notification is
        // refreshed and nothing starts.
        if (!mPrepared && !openCurrent()) {
            updateNotification();
            return;
        }
        mPlayer.start();
        mIsPlaying = true;
        notifyChange(PLAYSTATE_CHANGED);
        updateNotification();
    }

    private void stopPlaying() {
        if (mIsPlaying) {
            mPlayer.pause();
            mIsPlaying = false;
            notifyChange(PLAYSTATE_CHANGED);
        }
    }

    private void pause() {
        stopPlaying();
        updateNotification();
    }

    private void stop() {
        stopPlaying();
        stopForeground(true);
    }

    private long seek(long pos) {
        if (!mPrepared) {
            return -1;
        }
        // Clamps to the track length: for a 180000 ms track, 200000 becomes 180000 and -5 becomes
        // 0.
        pos = Math.max(0, Math.min(pos, mPlayer.getDuration()));
        mPlayer.seekTo((int) pos);
        return pos;
    }

    /**
     * @param force true when the user asks for the next track; false when a track has ended
     */
    private void gotoNext(boolean force) {
        if (mPlaylist.length == 0) {
            return;
        }
        int pos;
        // Repeat-current applies only when a track ends; a user's next still moves on.
        if (!force && mRepeatMode == REPEAT_CURRENT) {
            pos = mPlayPos;
        } else if (mShuffleMode != SHUFFLE_NONE && mPlaylist.length > 1) {
            // Draws again until the index differs from the current one; the length > 1 test keeps
            // a one-entry queue from looping forever.
            do {
                pos = mRandom.nextInt(mPlaylist.length);
            } while (pos == mPlayPos);
        } else if (mPlayPos + 1 < mPlaylist.length) {
            pos = mPlayPos + 1;
        } else if (force || mRepeatMode == REPEAT_ALL) {
            pos = 0;
        } else {
            pause();
            return;
        }
        mPlayPos = pos;
        openCurrent();
        play();
    }

    /**
     * Past the first 2 seconds of a track, previous restarts it unless forcePrevious is set.
     */
    private void prev(boolean forcePrevious) {
        if (mPlaylist.length == 0) {
            return;
        }
        // The position is read only from a prepared player, so an unloaded track always steps
        // back.
        if (!forcePrevious && mPrepared && mPlayer.getCurrentPosition() >= 2000) {
            seek(0);
            return;
        }
        // From index 0, or from -1, it wraps to the last entry.
        mPlayPos = mPlayPos > 0 ? mPlayPos - 1 : mPlaylist.length - 1;
        openCurrent();
        play();
    }
}
