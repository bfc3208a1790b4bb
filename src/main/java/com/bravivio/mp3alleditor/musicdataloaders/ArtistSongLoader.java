/*
 * Fetches one artist's songs by reusing SongLoader's song cursor and its row mapping.
 */
package com.bravivio.mp3alleditor.musicdataloaders;

import android.content.Context;

import com.bravivio.mp3alleditor.models.Song;
import com.bravivio.mp3alleditor.utils.AudioMp3EditorUtility;

import java.util.ArrayList;

public class ArtistSongLoader {

    /**
     * The songs of one artist, album by album in track order.
     */
    public static ArrayList<Song> getSongsForArtist(Context context, long artistId) {
        // Sorting by album key, then by track, keeps each album's songs together and in track
        // order within the album.
        return SongLoader.getSongsForCursor(SongLoader.makeSongCursor(context,
                AudioMp3EditorUtility.MUSIC_ONLY_SELECTION + " AND artist_id=?", new String[]{String.valueOf(artistId)},
                "album_key, track"));
    }
}
