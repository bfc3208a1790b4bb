// Host helper of the start and the tests (stands in for nothing of the phone): puts the host media
// database (HostMediaStore) in place for the running test, makes short audio and video files with
// Debian's ffmpeg, and indexes files through the media scanner as the app does (HostMediaScanner).
package com.bravivio.mp3alleditor.host;

import android.app.Application;
import android.media.MediaScannerConnection;
import android.net.Uri;

import com.bravivio.mp3alleditor.models.Song;
import com.bravivio.mp3alleditor.musicdataloaders.SongLoader;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class HostMedia {

    private static Application installedIn;

    private HostMedia() {
    }

    /* Serves authority "media" from a fresh HostMediaStore, once for each test (application). */
    public static void install() {
        Application application = RuntimeEnvironment.getApplication();
        if (installedIn != application) {
            Robolectric.setupContentProvider(HostMediaStore.class, "media");
            installedIn = application;
        }
    }

    /**
     * A sine tone of the given length, encoded by the name's extension (mp3, wav, m4a ...), with
     * the tags that are not null; more tags as "key=value" (e.g. "date=1999", "track=2").
     */
    public static File makeAudio(File folder, String name, int seconds, String title, String artist, String album,
                                 String genre, String... moreTags) {
        List<String> command = new ArrayList<>(Arrays.asList("-f", "lavfi", "-i",
                "sine=frequency=440:duration=" + seconds));
        String[] tags = {"title=" + title, "artist=" + artist, "album=" + album, "genre=" + genre};
        for (String tag : tags) {
            if (!tag.endsWith("=null")) {
                command.addAll(Arrays.asList("-metadata", tag));
            }
        }
        for (String tag : moreTags) {
            command.addAll(Arrays.asList("-metadata", tag));
        }
        return ffmpeg(command, new File(folder, name));
    }

    /* A test picture with a sine tone, encoded by the name's extension (mp4, mkv ...) */
    public static File makeVideo(File folder, String name, int seconds) {
        return ffmpeg(Arrays.asList("-f", "lavfi", "-i", "testsrc=size=160x120:rate=10:duration=" + seconds,
                "-f", "lavfi", "-i", "sine=frequency=660:duration=" + seconds, "-c:v", "mpeg4", "-shortest"),
                new File(folder, name));
    }

    /* Indexes a file through MediaScannerConnection.scanFile; returns its content URI (null: not media). */
    public static Uri index(File file) {
        final Uri[] scanned = new Uri[1];
        MediaScannerConnection.scanFile(RuntimeEnvironment.getApplication(), new String[]{file.getAbsolutePath()},
                null, new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        scanned[0] = uri;
                    }
                });
        return scanned[0];
    }

    /* makeAudio, then index, then the Song the app reads for it (SongLoader.getSongFromPath) */
    public static Song addSong(File folder, String name, int seconds, String title, String artist, String album,
                               String genre, String... moreTags) {
        File file = makeAudio(folder, name, seconds, title, artist, album, genre, moreTags);
        index(file);
        return SongLoader.getSongFromPath(file.getAbsolutePath(), RuntimeEnvironment.getApplication());
    }

    /* Indexes every file directly in the folder; returns {songs, videos} indexed. */
    public static int[] indexFolder(File folder) {
        int[] counts = new int[2];
        File[] files = folder.listFiles();
        if (files == null) {
            return counts;
        }
        Arrays.sort(files);
        for (File file : files) {
            Uri uri = file.isFile() ? index(file) : null;
            if (uri != null) {
                counts[uri.getPathSegments().contains("video") ? 1 : 0]++;
            }
        }
        return counts;
    }

    private static File ffmpeg(List<String> arguments, File out) {
        List<String> command = new ArrayList<>(Arrays.asList("ffmpeg", "-y", "-v", "error"));
        command.addAll(arguments);
        command.add(out.getAbsolutePath());
        out.getParentFile().mkdirs();
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            InputStream in = process.getInputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                output.write(buffer, 0, n);
            }
            if (process.waitFor() != 0) {
                throw new IllegalStateException("ffmpeg failed: " + output);
            }
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
        return out;
    }
}
