/*
 * Loads one playlist's songs by querying its members Uri and mapping the rows with
 * SongLoader.getSongsForCursor.
 */
package com.bravivio.mp3alleditor.musicdataloaders;

import android.content.Context;
import android.provider.MediaStore;

import com.bravivio.mp3alleditor.models.Song;
import com.bravivio.mp3alleditor.utils.AudioMp3EditorUtility;

import java.util.ArrayList;
import java.util.List;

public class PlaylistSongLoader {

    /* The member rows name the song in audio_id */
    private static final String[] MEMBER_COLUMNS = {"audio_id", "title", "artist", "album", "duration",
            "track", "artist_id", "album_id", "_data"};

    /**
     * The songs of one playlist, in play order.
     */
    public static List<Song> getSongsInPlaylist(Context context, long playlistId) {
        // A null cursor from this query gives an empty list, since getSongsForCursor handles null.
        return SongLoader.getSongsForCursor(context.getContentResolver().query(
                MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId), MEMBER_COLUMNS,
                AudioMp3EditorUtility.MUSIC_ONLY_SELECTION, null, MediaStore.Audio.Playlists.Members.DEFAULT_SORT_ORDER));
    }
}
