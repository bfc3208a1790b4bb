/*
 * Reads every row of the media store's artist table into Artist objects. They are ordered by the
 * sort-order string stored in preferences for the artists tab.
 */
package com.bravivio.mp3alleditor.musicdataloaders;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.bravivio.mp3alleditor.models.Artist;
import com.bravivio.mp3alleditor.utils.PreferencesUtils;

import java.util.ArrayList;
import java.util.List;

public class ArtistLoader {

    /**
     * Every artist, in the sort order chosen on the artists tab. A null cursor gives an empty list.
     */
    public static List<Artist> getAllArtists(Context context) {
        ArrayList<Artist> artists = new ArrayList<>();
        // Columns are read by position straight into Artist's constructor: id, name, album count,
        // track count. Reordering either side mismatches them.
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI,
                new String[]{"_id", "artist", "number_of_albums", "number_of_tracks"}, null, null,
                PreferencesUtils.getInstance(context).getArtistSortOrder());
        if (cursor == null) {
            return artists;
        }
        while (cursor.moveToNext()) {
            artists.add(new Artist(cursor.getLong(0), cursor.getString(1), cursor.getInt(2), cursor.getInt(3)));
        }
        cursor.close();
        return artists;
    }
}
