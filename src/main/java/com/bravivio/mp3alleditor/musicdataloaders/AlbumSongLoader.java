/*
 * Fetches one album's songs by reusing SongLoader's song cursor and its row-to-Song mapping.
 */
package com.bravivio.mp3alleditor.musicdataloaders;

import android.content.Context;

import com.bravivio.mp3alleditor.models.Song;
import com.bravivio.mp3alleditor.utils.AudioMp3EditorUtility;

import java.util.ArrayList;

public class AlbumSongLoader {

    /**
     * The songs of one album, in track order.
     */
    public static ArrayList<Song> getSongsForAlbum(Context context, long albumId) {
        // The album id is passed as a bound argument after the music-only filter. Rows sort by
        // track number, then by title key where track numbers tie.
        return SongLoader.getSongsForCursor(SongLoader.makeSongCursor(context,
                AudioMp3EditorUtility.MUSIC_ONLY_SELECTION + " AND album_id=?", new String[]{String.valueOf(albumId)},
                "track, title_key"));
    }
}
