/*
 * SQLite play counter keyed by song id, shared through one helper bound to the application
 * context. Counting is an insert-if-absent followed by an increment.
 */
package com.bravivio.mp3alleditor.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * How often each song was played, one row a song.
 */
public class SongPlayCount extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "songplaycount.db";
    private static final String TABLE = "songplaycount";

    private static SongPlayCount sInstance;
    private final Context mContext;

    private SongPlayCount(Context context) {
        super(context, DATABASE_NAME, null, 1);
        mContext = context;
    }

    public static synchronized SongPlayCount getInstance(Context context) {
        if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
            sInstance = new SongPlayCount(context.getApplicationContext());
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The UNIQUE constraint on songid is what makes INSERT OR IGNORE skip songs that already
        // have a row, keeping one row per song.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (songid INTEGER UNIQUE NOT NULL, playcount INTEGER NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /* Counts one more play of a song */
    public void bumpSongCount(long songId) {
        // First play: the row is inserted with 0 and the update makes it 1. Later plays skip the
        // insert and add 1, e.g. 4 becomes 5. The two statements run separately, not in one
        // transaction.
        getWritableDatabase().execSQL("INSERT OR IGNORE INTO " + TABLE + " (songid, playcount) VALUES (?, 0)", new Object[]{songId});
        getWritableDatabase().execSQL("UPDATE " + TABLE + " SET playcount = playcount + 1 WHERE songid = ?", new Object[]{songId});
    }

    /* Forgets a song, e.g. once its file is deleted */
    public void removeItem(long songId) {
        getWritableDatabase().delete(TABLE, "songid = ?", new String[]{String.valueOf(songId)});
    }
}
