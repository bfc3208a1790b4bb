// Stands in for the phone's media extractor and audio decoders. Robolectric's MediaExtractor and
// MediaCodec hold no real codecs: the extractor serves tracks it is given, and its default codec
// hands each buffer on unchanged. addFile gives the extractor, for a file, one track of the PCM
// that Debian's ffmpeg decodes from it (at the file's own rate and channels), announced as
// audio/raw, so the app's decoder runs its real loop and its own resampling on the real sound.
// It cannot show how a phone's decoders split or time their buffers.
package com.bravivio.mp3alleditor.host;

import android.media.MediaFormat;

import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class HostCodecs {

    public static void addFile(String path) throws IOException, InterruptedException {
        String[] probe = new String(run("ffprobe", "-v", "error", "-select_streams", "a:0", "-show_entries",
                "stream=sample_rate,channels", "-of", "csv=p=0", path)).trim().split(",");
        int rate = Integer.parseInt(probe[0]);
        int channels = Integer.parseInt(probe[1]);
        byte[] pcm = run("ffmpeg", "-v", "error", "-i", path, "-f", "s16le", "-acodec", "pcm_s16le", "-");
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_RAW, rate, channels);
        format.setLong(MediaFormat.KEY_DURATION, pcm.length / (2L * channels) * 1000000L / rate);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), format, pcm);
    }

    /* Runs a command and returns what it writes to stdout; fails if it exits with an error. */
    public static byte[] run(String... command) throws IOException, InterruptedException {
        Process process = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = process.getInputStream()) {
            byte[] buffer = new byte[65536];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        }
        if (process.waitFor() != 0) {
            throw new IOException("Failed: " + String.join(" ", command));
        }
        return out.toByteArray();
    }
}
