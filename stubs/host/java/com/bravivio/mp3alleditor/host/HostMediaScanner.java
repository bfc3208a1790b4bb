// Stands in for the phone's media scanner (MediaScannerConnection), which under Robolectric only
// records the paths it is given. This Robolectric shadow indexes each file into the host media
// database (HostMediaStore): Debian's ffprobe reads its streams, duration and title, artist,
// album, genre, track and date tags; audio goes to audio/media (and its genre), video to
// video/media; a file that is gone loses its rows. It tells Robolectric's MediaPlayer about the
// file with its real duration, so players open it, and then calls the client back, on the
// caller's thread, with the new content URI (null for a file that is not media).
package com.bravivio.mp3alleditor.host;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

@Implements(MediaScannerConnection.class)
public class HostMediaScanner {

    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                   MediaScannerConnection.OnScanCompletedListener callback) {
        // Every path is indexed and its callback made before scanFile returns.
        // MediaScannerConnection, by contrast, connects to the scanner service and calls back
        // later.
        for (String path : paths) {
            Uri uri = index(context, path);
            if (callback != null) {
                callback.onScanCompleted(path, uri);
            }
        }
    }

    /* Indexes one file and returns its content URI, or null when it is not (or no longer) media. */
    static Uri index(Context context, String path) {
        HostMedia.install();
        ContentResolver resolver = context.getContentResolver();
        File file = new File(path);
        String[] byPath = {file.getAbsolutePath()};
        JSONObject probe = file.isFile() ? ffprobe(file) : null;
        boolean video = false, audio = false;
        if (probe != null) {
            JSONArray streams = probe.optJSONArray("streams");
            for (int i = 0; streams != null && i < streams.length(); i++) {
                JSONObject stream = streams.optJSONObject(i);
                JSONObject disposition = stream.optJSONObject("disposition");
                boolean cover = disposition != null && disposition.optInt("attached_pic") == 1;
                video |= "video".equals(stream.optString("codec_type")) && !cover;
                audio |= "audio".equals(stream.optString("codec_type"));
            }
        }
        Uri table = video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        if (!video && !audio) {
            resolver.delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "_data=?", byPath);
            resolver.delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_data=?", byPath);
            return null;
        }
        JSONObject format = probe.optJSONObject("format");
        Map<String, String> tags = lowerCaseKeys(format.optJSONObject("tags"));
        String name = file.getName();
        String bare = name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
        String extension = name.substring(bare.length()).replace(".", "").toLowerCase(Locale.ROOT);
        int duration = (int) Math.round(format.optDouble("duration", 0) * 1000);

        ContentValues values = new ContentValues();
        values.put("_data", file.getAbsolutePath());
        values.put("_display_name", name);
        values.put("_size", file.length());
        values.put("date_modified", file.lastModified() / 1000);
        values.put("title", tag(tags, "title", bare));
        values.put("duration", duration);
        if (video) {
            values.put("mime_type", "video/" + extension);
        } else {
            values.put("mime_type", "mp3".equals(extension) ? "audio/mpeg" : "audio/" + extension);
            values.put("artist", tag(tags, "artist", MediaStore.UNKNOWN_STRING));
            values.put("album", tag(tags, "album", file.getParentFile().getName()));
            values.put("track", leadingNumber(tag(tags, "track", "")));
            values.put("year", leadingNumber(tag(tags, "date", "")));
        }
        Uri uri;
        Cursor cursor = resolver.query(table, new String[]{"_id"}, "_data=?", byPath, null);
        if (cursor != null && cursor.moveToFirst()) {
            // Indexed before (or inserted by the app): the row is refreshed, its is_* flags kept.
            uri = Uri.withAppendedPath(table, cursor.getString(0));
            resolver.update(uri, values, null, null);
        } else {
            if (!video) {
                values.put("is_music", 1);
            }
            uri = resolver.insert(table, values);
        }
        if (cursor != null) {
            cursor.close();
        }
        if (!video && tags.containsKey("genre")) {
            addToGenre(resolver, tags.get("genre"), uri.getLastPathSegment());
        }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(duration, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, uri), new ShadowMediaPlayer.MediaInfo(duration, 0));
        return uri;
    }

    private static void addToGenre(ContentResolver resolver, String genre, String audioId) {
        Uri genres = MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI;
        Cursor cursor = resolver.query(genres, new String[]{"_id"}, "name=?", new String[]{genre}, null);
        long genreId;
        if (cursor.moveToFirst()) {
            genreId = cursor.getLong(0);
        } else {
            ContentValues values = new ContentValues();
            values.put("name", genre);
            genreId = Long.parseLong(resolver.insert(genres, values).getLastPathSegment());
        }
        cursor.close();
        Uri members = MediaStore.Audio.Genres.Members.getContentUri("external", genreId);
        resolver.delete(members, "audio_id=?", new String[]{audioId});
        ContentValues member = new ContentValues();
        member.put("audio_id", Long.parseLong(audioId));
        resolver.insert(members, member);
    }

    /* ffprobe's JSON of the file's format and streams, or null when ffprobe cannot read it */
    private static JSONObject ffprobe(File file) {
        try {
            Process process = new ProcessBuilder("ffprobe", "-v", "quiet", "-print_format", "json",
                    "-show_format", "-show_streams", file.getAbsolutePath()).redirectErrorStream(true).start();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            InputStream in = process.getInputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return process.waitFor() == 0 ? new JSONObject(out.toString("UTF-8")) : null;
        } catch (Exception e) {
            return null;
        }
    }

    /* Tag names differ in case between containers (title, TITLE) */
    private static Map<String, String> lowerCaseKeys(JSONObject tags) {
        Map<String, String> lower = new HashMap<>();
        if (tags != null) {
            for (Iterator<String> keys = tags.keys(); keys.hasNext(); ) {
                String key = keys.next();
                lower.put(key.toLowerCase(Locale.ROOT), tags.optString(key));
            }
        }
        return lower;
    }

    private static String tag(Map<String, String> tags, String name, String fallback) {
        String value = tags.get(name);
        return value == null || value.isEmpty() ? fallback : value;
    }

    /* "3/12" gives 3, "1999-05-01" gives 1999, nothing gives 0 */
    private static int leadingNumber(String text) {
        int i = 0;
        while (i < text.length() && Character.isDigit(text.charAt(i))) {
            i++;
        }
        return i == 0 ? 0 : Integer.parseInt(text.substring(0, Math.min(i, 9)));
    }
}
