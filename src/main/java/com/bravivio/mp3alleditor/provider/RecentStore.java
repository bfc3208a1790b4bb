/*
 * SQLite table of played song ids with timestamps, shared through one helper tied to the
 * application context. addSongId deletes any old row before inserting, so each song has at most
 * one row and its time is refreshed.
 */
package com.bravivio.mp3alleditor.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The songs played lately, one row a song with the time it was last played.
 */
public class RecentStore extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "recenthistory.db";
    private static final String TABLE = "recenthistory";

    private static RecentStore sInstance;
    private final Context mContext;

    private RecentStore(Context context) {
        super(context, DATABASE_NAME, null, 1);
        mContext = context;
    }

    public static synchronized RecentStore getInstance(Context context) {
        // A new helper is built when none exists or when the application context differs from the
        // one held. Passing an activity still stores only the application context.
        if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
            sInstance = new RecentStore(context.getApplicationContext());
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // onUpgrade is empty, so a version change leaves this table as it is.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (songid INTEGER NOT NULL, timeplayed INTEGER NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /* Puts a song first, as just played */
    public void addSongId(long songId) {
        removeItem(songId);
        ContentValues values = new ContentValues(2);
        values.put("songid", songId);
        // Wall-clock milliseconds; the largest value marks the most recent play.
        values.put("timeplayed", System.currentTimeMillis());
        getWritableDatabase().insert(TABLE, null, values);
    }

    /* Forgets a song, e.g. once its file is deleted */
    public void removeItem(long songId) {
        getWritableDatabase().delete(TABLE, "songid = ?", new String[]{String.valueOf(songId)});
    }
}
