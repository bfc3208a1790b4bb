/*
 * Lists the playlists in the media store's playlist table as id and name pairs.
 */
package com.bravivio.mp3alleditor.musicdataloaders;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.bravivio.mp3alleditor.models.Playlist;

import java.util.ArrayList;
import java.util.List;

public class PlaylistLoader {

    /**
     * Every playlist the user made, sorted by name. The app has no built-in playlists, so
     * defaultIncluded adds none. A null cursor gives an empty list.
     */
    public static List<Playlist> getPlaylists(Context context, boolean defaultIncluded) {
        ArrayList<Playlist> playlists = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                new String[]{"_id", "name"}, null, null, MediaStore.Audio.Playlists.DEFAULT_SORT_ORDER);
        if (cursor == null) {
            return playlists;
        }
        while (cursor.moveToNext()) {
            // Column 0 is the id and column 1 the name, in the order Playlist's constructor takes
            // them.
            playlists.add(new Playlist(cursor.getLong(0), cursor.getString(1)));
        }
        cursor.close();
        return playlists;
    }
}
