/*
 * Reads the members of one genre through the media store's genre-members Uri. The result comes
 * back either as Song objects or as a bare count. Both use the same query, so the count always
 * matches the list length.
 */
package com.bravivio.mp3alleditor.musicdataloaders;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.bravivio.mp3alleditor.models.Song;
import com.bravivio.mp3alleditor.utils.AudioMp3EditorUtility;

import java.util.ArrayList;

public class GenreSongLoader {

    /* The member rows name the song in audio_id */
    private static final String[] MEMBER_COLUMNS = {"audio_id", "title", "artist", "album", "duration",
            "track", "artist_id", "album_id", "_data"};

    /**
     * The songs of one genre, sorted by title.
     */
    public static ArrayList<Song> getSongsForGenre(Context context, int genreId) {
        return SongLoader.getSongsForCursor(makeGenreSongCursor(context, genreId));
    }

    /**
     * Counts the rows and closes the cursor. A null cursor counts as 0.
     */
    public static int GetGenreSongCount(Context context, int genreId) {
        Cursor cursor = makeGenreSongCursor(context, genreId);
        if (cursor == null) {
            return 0;
        }
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    private static Cursor makeGenreSongCursor(Context context, int genreId) {
        // The music-only filter applies here too, so non-music members are left out of both the
        // list and the count.
        return context.getContentResolver().query(MediaStore.Audio.Genres.Members.getContentUri("external", genreId),
                MEMBER_COLUMNS, AudioMp3EditorUtility.MUSIC_ONLY_SELECTION, null, MediaStore.Audio.Media.DEFAULT_SORT_ORDER);
    }
}
