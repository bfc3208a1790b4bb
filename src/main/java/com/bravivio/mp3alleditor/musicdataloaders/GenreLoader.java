/*
 * Builds a Genre for each row of the media store's genre table, reading only id and name.
 */
package com.bravivio.mp3alleditor.musicdataloaders;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.bravivio.mp3alleditor.models.Genre;

import java.util.ArrayList;
import java.util.List;

public class GenreLoader {

    /**
     * Every genre, sorted by name. A null cursor gives an empty list.
     */
    public static List<Genre> getAllGenres(Context context) {
        ArrayList<Genre> genres = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI,
                new String[]{"_id", "name"}, null, null, MediaStore.Audio.Genres.DEFAULT_SORT_ORDER);
        if (cursor == null) {
            return genres;
        }
        while (cursor.moveToNext()) {
            // Genre's constructor takes the name first and the id second, so column 1 is passed
            // before column 0.
            genres.add(new Genre(cursor.getString(1), cursor.getInt(0)));
        }
        cursor.close();
        return genres;
    }
}
