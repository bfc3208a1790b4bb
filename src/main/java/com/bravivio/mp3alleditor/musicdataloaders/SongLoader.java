/*
 * The central song query and mapping. Song-listing loaders build a cursor, either with
 * makeSongCursor or with their own member query, and turn its rows into Song objects with
 * getSongsForCursor. Callers choose the selection, its arguments and the sort order. The
 * whole-library listing, folder listing and lookup by path below are three such callers.
 */
package com.bravivio.mp3alleditor.musicdataloaders;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.bravivio.mp3alleditor.models.Song;
import com.bravivio.mp3alleditor.utils.AudioMp3EditorUtility;
import com.bravivio.mp3alleditor.utils.PreferencesUtils;

import java.util.ArrayList;

public class SongLoader {

    /**
     * Package-visible column order that getSongsForCursor relies on by index. The other loaders'
     * member projections copy this order.
     */
    static final String[] SONG_COLUMNS = {"_id", "title", "artist", "album", "duration", "track",
            "artist_id", "album_id", "_data"};

    /**
     * Every song of the library, in the sort order chosen on the songs tab.
     */
    public static ArrayList<Song> getAllSongs(Context context) {
        return getSongsForCursor(makeSongCursor(context, AudioMp3EditorUtility.MUSIC_ONLY_SELECTION, null,
                PreferencesUtils.getInstance(context).getSongSortOrder()));
    }

    /**
     * The audio files directly inside a folder (not in its sub-folders), sorted by title.
     */
    public static ArrayList<Song> getSongListInFolder(Context context, String folderPath) {
        // Example for folder /music: /music/a.mp3 matches the first pattern and not the second, so
        // it is kept; /music/live/b.mp3 matches both, so it is dropped.
        return getSongsForCursor(makeSongCursor(context, "_data LIKE ? AND _data NOT LIKE ?",
                new String[]{folderPath + "/%", folderPath + "/%/%"}, MediaStore.Audio.Media.DEFAULT_SORT_ORDER));
    }

    /**
     * The song whose file is at path, or null when the media store has no row for it.
     */
    public static Song getSongFromPath(String path, Context context) {
        // No sort order is given; if several rows come back, the first is taken.
        ArrayList<Song> songs = getSongsForCursor(makeSongCursor(context, "_data=?", new String[]{path}, null));
        return songs.isEmpty() ? null : songs.get(0);
    }

    static Cursor makeSongCursor(Context context, String selection, String[] selectionArgs, String sortOrder) {
        return context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                SONG_COLUMNS, selection, selectionArgs, sortOrder);
    }

    /**
     * Reads the columns of SONG_COLUMNS, in that order, and closes the cursor. A null cursor gives
     * an empty list.
     */
    static ArrayList<Song> getSongsForCursor(Cursor cursor) {
        ArrayList<Song> songs = new ArrayList<>();
        if (cursor == null) {
            return songs;
        }
        while (cursor.moveToNext()) {
            // Index mapping: 0 is the id, 7 the album id, 6 the artist id, 1 to 5 are title,
            // artist, album, duration and track, and 8 is the file path. This matches the order of
            // the Song constructor's parameters.
            songs.add(new Song(cursor.getInt(0), cursor.getLong(7), cursor.getLong(6), cursor.getString(1),
                    cursor.getString(2), cursor.getString(3), cursor.getInt(4), cursor.getInt(5),
                    cursor.getString(8)));
        }
        cursor.close();
        return songs;
    }
}
