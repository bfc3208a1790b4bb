/*
 * Gives screens a static front end to the playback service. bindToService starts and binds
 * MusicService and counts live bindings, and every other playback call forwards to the
 * HilioMusicService binder held in mService. Each forwarding method returns a neutral value when
 * mService is null, and it swallows RemoteException the same way, so callers see a default (0,
 * false, null or -1) instead of a failure. unbindFromService needs the token that bindToService
 * returned, and mService is cleared only when the last binding ends. The playlist helpers at the
 * end work on MediaStore directly and need no service.
 */
package com.bravivio.mp3alleditor;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.MediaStore;

import com.bravivio.mp3alleditor.models.Song;
import com.bravivio.mp3alleditor.utils.AudioMp3EditorUtility;

import java.util.ArrayList;

/**
 * Static client of MusicService. Screens bind through bindToService; the getters answer with
 * empty values while no service is bound.
 */
public class MusicPlayer {

    public static HilioMusicService mService = null;
    /**
     * Counts accepted bindService calls not yet unbound; with two screens bound it is 2, so the
     * first unbind leaves mService in place.
     */
    private static int mBound = 0;

    /**
     * Keeps the binding context together with its connection, because unbindService must be called
     * on that same context with that same connection.
     */
    public static final class ServiceToken {
        private final Context mContext;
        private final ServiceConnection mConnection;

        private ServiceToken(Context context, ServiceConnection connection) {
            mContext = context;
            mConnection = connection;
        }
    }

    /**
     * Starts the service, so that it plays on after the screens close, and binds the callback.
     */
    public static ServiceToken bindToService(final Context context, final ServiceConnection callback) {
        Intent intent = new Intent(context, MusicService.class);
        context.startService(intent);
        // Only a bind the system accepts is counted and gets a token; on false the caller receives
        // null, which unbindFromService ignores.
        if (context.bindService(intent, callback, Context.BIND_AUTO_CREATE)) {
            mBound++;
            return new ServiceToken(context, callback);
        }
        return null;
    }

    public static void unbindFromService(final ServiceToken token) {
        if (token == null) {
            return;
        }
        token.mContext.unbindService(token.mConnection);
        // The count drops first, and only the unbind that takes it to zero drops the shared binder
        // reference.
        if (--mBound == 0) {
            mService = null;
        }
    }

    public static void playAll(final Context context, final long[] list, int position, final long sourceId,
                               final AudioMp3EditorUtility.IdType sourceType, final boolean forceShuffle) {
        // A null or empty list, or no bound service, returns without touching the current queue.
        if (list == null || list.length == 0 || mService == null) {
            return;
        }
        try {
            if (forceShuffle) {
                // Shuffle is set before open so it is in place when later tracks are picked; this
                // method never switches it off.
                mService.setShuffleMode(MusicService.SHUFFLE_NORMAL);
            }
            // A negative position is raised to 0, so -1 starts at the first id.
            mService.open(list, Math.max(position, 0));
            mService.play();
        } catch (final RemoteException ignored) {
        }
    }

    public static void playNext(Context context, final long[] list, final long sourceId, final AudioMp3EditorUtility.IdType sourceType) {
        if (mService == null) {
            return;
        }
        try {
            // The service inserts these ids right after its current entry and keeps the rest of
            // the queue after them.
            mService.enqueueNext(list);
        } catch (final RemoteException ignored) {
        }
    }

    /**
     * Opens the file as a one-song queue without starting it.
     */
    public static void openFile(final String path) {
        if (mService == null) {
            return;
        }
        try {
            mService.openFile(path);
        } catch (final RemoteException ignored) {
        }
    }

    public static void playOrPause() {
        if (mService == null) {
            return;
        }
        try {
            if (mService.isPlaying()) {
                mService.pause();
            } else {
                mService.play();
            }
        } catch (final RemoteException ignored) {
        }
    }

    public static void next() {
        if (mService == null) {
            return;
        }
        try {
            mService.next();
        } catch (final RemoteException ignored) {
        }
    }

    public static void previous(final Context context, final boolean force) {
        if (mService == null) {
            return;
        }
        try {
            mService.prev(force);
        } catch (final RemoteException ignored) {
        }
    }

    public static void seek(final long position) {
        if (mService == null) {
            return;
        }
        try {
            mService.seek(position);
        } catch (final RemoteException ignored) {
        }
    }

    public static long position() {
        if (mService == null) {
            return 0;
        }
        try {
            return mService.position();
        } catch (final RemoteException ignored) {
            return 0;
        }
    }

    public static long duration() {
        if (mService == null) {
            return 0;
        }
        try {
            return mService.duration();
        } catch (final RemoteException ignored) {
            return 0;
        }
    }

    /**
     * Shuffle off and on.
     */
    public static void cycleShuffle() {
        if (mService == null) {
            return;
        }
        try {
            // Any mode other than SHUFFLE_NONE turns shuffle off, so the toggle has only two
            // states.
            mService.setShuffleMode(mService.getShuffleMode() == MusicService.SHUFFLE_NONE
                    ? MusicService.SHUFFLE_NORMAL : MusicService.SHUFFLE_NONE);
        } catch (final RemoteException ignored) {
        }
    }

    /**
     * No repeat, then repeat all, then repeat the current track.
     */
    public static void cycleRepeat() {
        if (mService == null) {
            return;
        }
        try {
            int mode = mService.getRepeatMode();
            // REPEAT_NONE (0) becomes REPEAT_ALL (2), and REPEAT_ALL becomes REPEAT_CURRENT (1).
            // REPEAT_CURRENT, or any other value, falls back to REPEAT_NONE.
            mService.setRepeatMode(mode == MusicService.REPEAT_NONE ? MusicService.REPEAT_ALL
                    : mode == MusicService.REPEAT_ALL ? MusicService.REPEAT_CURRENT : MusicService.REPEAT_NONE);
        } catch (final RemoteException ignored) {
        }
    }

    public static int getShuffleMode() {
        if (mService == null) {
            // 0 equals SHUFFLE_NONE, so an unbound player reads as shuffle off.
            return 0;
        }
        try {
            return mService.getShuffleMode();
        } catch (final RemoteException ignored) {
            return 0;
        }
    }

    public static int getRepeatMode() {
        if (mService == null) {
            // 0 equals REPEAT_NONE, so an unbound player reads as no repeat.
            return 0;
        }
        try {
            return mService.getRepeatMode();
        } catch (final RemoteException ignored) {
            return 0;
        }
    }

    public static boolean isPlaying() {
        if (mService == null) {
            return false;
        }
        try {
            return mService.isPlaying();
        } catch (final RemoteException ignored) {
            return false;
        }
    }

    public static String getTrackName() {
        if (mService == null) {
            return null;
        }
        try {
            return mService.getTrackName();
        } catch (final RemoteException ignored) {
            return null;
        }
    }

    public static String getArtistName() {
        if (mService == null) {
            return null;
        }
        try {
            return mService.getArtistName();
        } catch (final RemoteException ignored) {
            return null;
        }
    }

    public static long getCurrentAlbumId() {
        if (mService == null) {
            // -1 is the same no-track value the service holds before a track loads.
            return -1;
        }
        try {
            return mService.getAlbumId();
        } catch (final RemoteException ignored) {
            return -1;
        }
    }

    public static long getCurrentAudioId() {
        if (mService == null) {
            return -1;
        }
        try {
            return mService.getAudioId();
        } catch (final RemoteException ignored) {
            return -1;
        }
    }

    public static int getAudioSessionId() {
        if (mService == null) {
            return 0;
        }
        try {
            return mService.getAudioSessionId();
        } catch (final RemoteException ignored) {
            return 0;
        }
    }

    public static void clearQueue() {
        if (mService == null) {
            return;
        }
        try {
            mService.clearQueue();
        } catch (final RemoteException ignored) {
        }
    }

    /**
     * @return how many queue entries had the id
     */
    public static int removeTrack(final long id) {
        if (mService == null) {
            return 0;
        }
        try {
            // The count includes every copy of the id in the queue, so a song queued twice returns
            // 2.
            return mService.removeTrack(id);
        } catch (final RemoteException ignored) {
            return 0;
        }
    }

    /**
     * Has the screens reload their lists.
     */
    public static void refresh() {
        if (mService == null) {
            return;
        }
        try {
            mService.refresh();
        } catch (final RemoteException ignored) {
        }
    }

    /**
     * @return the new playlist's id, or -1 if the name is taken
     */
    public static long createPlaylist(final Context context, final String name) {
        ContentResolver resolver = context.getContentResolver();
        // Matches only a playlist with exactly this name; the name goes in as a selection
        // argument, not into the query text.
        Cursor cursor = resolver.query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Playlists._ID}, MediaStore.Audio.Playlists.NAME + " = ?", new String[]{name}, null);
        // A failed query is treated the same as a taken name.
        if (cursor == null) {
            return -1;
        }
        boolean taken = cursor.getCount() > 0;
        cursor.close();
        if (taken) {
            return -1;
        }
        ContentValues values = new ContentValues(1);
        values.put(MediaStore.Audio.Playlists.NAME, name);
        Uri uri = resolver.insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values);
        // The inserted row's URI ends in its id, so a URI ending in /42 yields 42.
        return uri == null ? -1 : Long.parseLong(uri.getLastPathSegment());
    }

    /**
     * Appends the songs to the playlist, after its present members.
     */
    public static void addToPlaylist(final Context context, final ArrayList<Song> songs, final long playlistId) {
        ContentResolver resolver = context.getContentResolver();
        Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId);
        // Only the member count is read, to continue the play order numbering.
        Cursor cursor = resolver.query(uri, new String[]{MediaStore.Audio.Playlists.Members.AUDIO_ID}, null, null, null);
        int base = 0;
        if (cursor != null) {
            base = cursor.getCount();
            cursor.close();
        }
        ContentValues[] values = new ContentValues[songs.size()];
        for (int i = 0; i < songs.size(); i++) {
            values[i] = new ContentValues(2);
            values[i].put(MediaStore.Audio.Playlists.Members.AUDIO_ID, songs.get(i).id);
            // Numbering continues after the existing members: with 3 members already, songs at i =
            // 0 and 1 get orders 4 and 5.
            values[i].put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, base + i + 1);
        }
        // All rows go in one bulkInsert; an empty song list inserts nothing.
        resolver.bulkInsert(uri, values);
    }
}
