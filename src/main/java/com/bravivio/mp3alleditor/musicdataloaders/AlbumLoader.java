/*
 * Reads every row of the media store's album table into Album objects. They are ordered by the
 * sort-order string stored in preferences for the albums tab.
 */
package com.bravivio.mp3alleditor.musicdataloaders;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.bravivio.mp3alleditor.models.Album;
import com.bravivio.mp3alleditor.utils.PreferencesUtils;

import java.util.ArrayList;
import java.util.List;

public class AlbumLoader {

    /**
     * Every album, in the sort order chosen on the albums tab. A null cursor gives an empty list.
     */
    public static List<Album> getAllAlbums(Context context) {
        ArrayList<Album> albums = new ArrayList<>();
        // Columns are read by position, so this projection's order must match the Album
        // constructor call below: id, title, artist, artist id, song count, year.
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                new String[]{"_id", "album", "artist", "artist_id", "numsongs", "minyear"}, null, null,
                PreferencesUtils.getInstance(context).getAlbumSortOrder());
        if (cursor == null) {
            return albums;
        }
        while (cursor.moveToNext()) {
            albums.add(new Album(cursor.getLong(0), cursor.getString(1), cursor.getString(2), cursor.getLong(3),
                    cursor.getInt(4), cursor.getInt(5)));
        }
        cursor.close();
        return albums;
    }
}
