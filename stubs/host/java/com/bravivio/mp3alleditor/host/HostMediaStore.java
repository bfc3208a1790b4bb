// Stands in for the phone's media database (Android's MediaStore provider, authority "media"),
// which Robolectric does not have. It keeps the audio and video rows in SQLite (in memory, one
// database a test) and serves the URIs the app uses: audio/media, albums and artists as groupings
// of the audio rows, genres and their members, playlists and their members, video/media. Album art
// is never stored, so opening it fails and the app shows its placeholder.
package com.bravivio.mp3alleditor.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import java.util.Locale;

public class HostMediaStore extends ContentProvider {

    private static final String AUDIO_COLUMNS = "_data, _display_name, _size, mime_type, title, title_key, "
            + "artist, artist_key, artist_id, album, album_key, album_id, duration, track, year, date_added, "
            + "date_modified, is_music, is_alarm, is_notification, is_ringtone, is_podcast";

    private static final int AUDIO = 1, AUDIO_ID = 2, ALBUMS = 3, ALBUM_ID = 4, ARTISTS = 5, ARTIST_ID = 6,
            GENRES = 7, GENRE_ID = 8, GENRE_MEMBERS = 9, PLAYLISTS = 10, PLAYLIST_ID = 11,
            PLAYLIST_MEMBERS = 12, PLAYLIST_MEMBER_ID = 13, VIDEO = 14, VIDEO_ID = 15;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // Because the volume segment is "*", every volume name reads and writes the same tables
        // here, while Android keeps the internal volume's rows apart from those of external
        // storage.
        MATCHER.addURI("media", "*/audio/media", AUDIO);
        MATCHER.addURI("media", "*/audio/media/#", AUDIO_ID);
        MATCHER.addURI("media", "*/audio/albums", ALBUMS);
        MATCHER.addURI("media", "*/audio/albums/#", ALBUM_ID);
        MATCHER.addURI("media", "*/audio/artists", ARTISTS);
        MATCHER.addURI("media", "*/audio/artists/#", ARTIST_ID);
        MATCHER.addURI("media", "*/audio/genres", GENRES);
        MATCHER.addURI("media", "*/audio/genres/#", GENRE_ID);
        MATCHER.addURI("media", "*/audio/genres/#/members", GENRE_MEMBERS);
        MATCHER.addURI("media", "*/audio/playlists", PLAYLISTS);
        MATCHER.addURI("media", "*/audio/playlists/#", PLAYLIST_ID);
        MATCHER.addURI("media", "*/audio/playlists/#/members", PLAYLIST_MEMBERS);
        MATCHER.addURI("media", "*/audio/playlists/#/members/#", PLAYLIST_MEMBER_ID);
        MATCHER.addURI("media", "*/video/media", VIDEO);
        MATCHER.addURI("media", "*/video/media/#", VIDEO_ID);
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT, "
                        + "_size INTEGER, mime_type TEXT, title TEXT, title_key TEXT, artist TEXT, artist_key TEXT, "
                        + "artist_id INTEGER, album TEXT, album_key TEXT, album_id INTEGER, duration INTEGER, "
                        + "track INTEGER, year INTEGER, date_added INTEGER, date_modified INTEGER, "
                        + "is_music INTEGER DEFAULT 0, is_alarm INTEGER DEFAULT 0, is_notification INTEGER DEFAULT 0, "
                        + "is_ringtone INTEGER DEFAULT 0, is_podcast INTEGER DEFAULT 0)");
                db.execSQL("CREATE TABLE album_names (_id INTEGER PRIMARY KEY AUTOINCREMENT, album TEXT UNIQUE)");
                db.execSQL("CREATE TABLE artist_names (_id INTEGER PRIMARY KEY AUTOINCREMENT, artist TEXT UNIQUE)");
                db.execSQL("CREATE TABLE genres (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT UNIQUE)");
                db.execSQL("CREATE TABLE genre_members (audio_id INTEGER, genre_id INTEGER)");
                db.execSQL("CREATE TABLE playlists (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, _data TEXT, "
                        + "date_added INTEGER, date_modified INTEGER)");
                db.execSQL("CREATE TABLE playlist_members (_id INTEGER PRIMARY KEY AUTOINCREMENT, audio_id INTEGER, "
                        + "playlist_id INTEGER, play_order INTEGER)");
                db.execSQL("CREATE TABLE video (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT, "
                        + "_size INTEGER, mime_type TEXT, title TEXT, duration INTEGER, date_added INTEGER, "
                        + "date_modified INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /* The table (or grouping) a URI reads */
    private static String source(int match) {
        switch (match) {
            case ALBUMS:
            case ALBUM_ID:
                return "(SELECT album_id AS _id, album, album_key, artist, artist_id, NULL AS album_art, "
                        + "COUNT(*) AS numsongs, MIN(year) AS minyear, MAX(year) AS maxyear FROM audio GROUP BY album_id)";
            case ARTISTS:
            case ARTIST_ID:
                return "(SELECT artist_id AS _id, artist, artist_key, COUNT(DISTINCT album_id) AS number_of_albums, "
                        + "COUNT(*) AS number_of_tracks FROM audio GROUP BY artist_id)";
            case GENRE_MEMBERS:
                return "(SELECT audio.*, audio._id AS audio_id, genre_id FROM audio "
                        + "JOIN genre_members ON genre_members.audio_id = audio._id)";
            case PLAYLIST_MEMBERS:
            case PLAYLIST_MEMBER_ID:
                return "(SELECT playlist_members._id AS _id, audio_id, playlist_id, play_order, " + AUDIO_COLUMNS
                        + " FROM playlist_members JOIN audio ON audio._id = playlist_members.audio_id)";
            default:
                return table(match);
        }
    }

    /* The table a URI writes to */
    private static String table(int match) {
        switch (match) {
            case AUDIO:
            case AUDIO_ID:
                return "audio";
            case GENRES:
            case GENRE_ID:
                return "genres";
            case GENRE_MEMBERS:
                return "genre_members";
            case PLAYLISTS:
            case PLAYLIST_ID:
                return "playlists";
            case PLAYLIST_MEMBERS:
            case PLAYLIST_MEMBER_ID:
                return "playlist_members";
            case VIDEO:
            case VIDEO_ID:
                return "video";
            default:
                // Android's media store also serves URIs such as images/media and files; here
                // those URIs and any other unlisted ones end with UnsupportedOperationException.
                throw new UnsupportedOperationException("Not served by the host media store");
        }
    }

    /* The rows of the URI itself: one id, or the members of one genre or playlist */
    private static String[] uriWhere(int match, Uri uri) {
        switch (match) {
            case AUDIO_ID:
            case ALBUM_ID:
            case ARTIST_ID:
            case GENRE_ID:
            case PLAYLIST_ID:
            case PLAYLIST_MEMBER_ID:
            case VIDEO_ID:
                return new String[]{"_id=?", uri.getLastPathSegment()};
            case GENRE_MEMBERS:
                return new String[]{"genre_id=?", uri.getPathSegments().get(3)};
            case PLAYLIST_MEMBERS:
                return new String[]{"playlist_id=?", uri.getPathSegments().get(3)};
            default:
                return null;
        }
    }

    /* The selection narrowed to the row or group the URI names */
    private static String withWhere(String[] where, String selection) {
        return where == null ? selection : DatabaseUtils.concatenateWhere(where[0], selection);
    }

    private static String[] withWhereArgs(String[] where, String[] selectionArgs) {
        return where == null ? selectionArgs : DatabaseUtils.appendSelectionArgs(new String[]{where[1]},
                selectionArgs == null ? new String[0] : selectionArgs);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int match = MATCHER.match(uri);
        String[] where = uriWhere(match, uri);
        selection = withWhere(where, selection);
        selectionArgs = withWhereArgs(where, selectionArgs);
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(source(match));
        Cursor cursor = builder.query(helper.getReadableDatabase(), projection, selection, selectionArgs, null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = MATCHER.match(uri);
        SQLiteDatabase db = helper.getWritableDatabase();
        values = new ContentValues(values);
        if (match == AUDIO) {
            fillAudio(db, values);
        } else if (match == PLAYLIST_MEMBERS) {
            values.put("playlist_id", Long.parseLong(uri.getPathSegments().get(3)));
        } else if (match == GENRE_MEMBERS) {
            values.put("genre_id", Long.parseLong(uri.getPathSegments().get(3)));
        }
        if (match == AUDIO || match == PLAYLISTS || match == VIDEO) {
            values.put("date_added", System.currentTimeMillis() / 1000);
        }
        long id = db.insert(table(match), null, values);
        getContext().getContentResolver().notifyChange(uri, null);
        return id < 0 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = MATCHER.match(uri);
        String[] where = uriWhere(match, uri);
        selection = withWhere(where, selection);
        selectionArgs = withWhereArgs(where, selectionArgs);
        String rows = selection == null ? "1" : selection;
        SQLiteDatabase db = helper.getWritableDatabase();
        // A song or playlist that goes takes its genre and playlist memberships with it.
        if (match == AUDIO || match == AUDIO_ID) {
            db.delete("genre_members", "audio_id IN (SELECT _id FROM audio WHERE " + rows + ")", selectionArgs);
            db.delete("playlist_members", "audio_id IN (SELECT _id FROM audio WHERE " + rows + ")", selectionArgs);
        } else if (match == PLAYLISTS || match == PLAYLIST_ID) {
            db.delete("playlist_members", "playlist_id IN (SELECT _id FROM playlists WHERE " + rows + ")", selectionArgs);
        }
        int count = db.delete(table(match), selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int match = MATCHER.match(uri);
        String[] where = uriWhere(match, uri);
        selection = withWhere(where, selection);
        selectionArgs = withWhereArgs(where, selectionArgs);
        SQLiteDatabase db = helper.getWritableDatabase();
        values = new ContentValues(values);
        if (match == AUDIO || match == AUDIO_ID) {
            fillAudio(db, values);
        }
        int count = db.update(table(match), values, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    /* Sort keys, and album and artist ids by name (names by id when only the id is given) */
    private static void fillAudio(SQLiteDatabase db, ContentValues values) {
        if (values.containsKey("title")) {
            values.put("title_key", key(values.getAsString("title")));
        }
        // Album ids here come from the album name alone, so same-named albums in different folders
        // or by different artists share one id, which Android keeps apart.
        grouping(db, values, "album", "album_id", "album_names");
        grouping(db, values, "artist", "artist_id", "artist_names");
    }

    private static void grouping(SQLiteDatabase db, ContentValues values, String name, String idColumn, String table) {
        if (values.getAsString(name) != null) {
            ContentValues row = new ContentValues();
            row.put(name, values.getAsString(name));
            db.insertWithOnConflict(table, null, row, SQLiteDatabase.CONFLICT_IGNORE);
            values.put(idColumn, DatabaseUtils.longForQuery(db, "SELECT _id FROM " + table + " WHERE " + name + "=?",
                    new String[]{values.getAsString(name)}));
        } else if (values.containsKey(idColumn)) {
            values.put(name, DatabaseUtils.stringForQuery(db, "SELECT " + name + " FROM " + table + " WHERE _id=?",
                    new String[]{values.getAsString(idColumn)}));
        } else {
            return;
        }
        values.put(name + "_key", key(values.getAsString(name)));
    }

    private static String key(String name) {
        // Here a key is only the lowercased name, while Android's MediaStore.Audio.keyFor also
        // drops leading articles and punctuation and builds a collation key, so sort orders can
        // differ.
        return name == null ? null : name.toLowerCase(Locale.ROOT);
    }

    @Override
    public String getType(Uri uri) {
        // Android's media store answers MIME types such as vnd.android.cursor.dir/audio for its
        // URIs; this stub always answers null.
        return null;
    }
}
