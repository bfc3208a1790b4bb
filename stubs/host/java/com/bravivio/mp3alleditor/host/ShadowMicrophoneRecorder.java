// Stands in for the phone's microphone: Robolectric's MediaRecorder records nothing and writes no
// file. Like the real recorder this one opens the output file at prepare(); when recording stops it
// writes the time recorded (start to stop on the host's clock) as silence, in the output format and
// with the audio encoder asked for, made by Debian's ffmpeg. Applied to the start class and every
// test through src/test/resources/robolectric.properties (shadows=).
package com.bravivio.mp3alleditor.host;

import android.media.MediaRecorder;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Locale;

@Implements(MediaRecorder.class)
public class ShadowMicrophoneRecorder extends ShadowMediaRecorder {

    private FileOutputStream out;
    private long startedAt;

    @Implementation
    @Override
    protected void prepare() {
        super.prepare();
        try {
            out = new FileOutputStream(getOutputPath());
        } catch (IOException e) {
            throw new IllegalStateException("cannot open " + getOutputPath(), e);
        }
    }

    @Implementation
    @Override
    protected void start() {
        super.start();
        startedAt = SystemClock.elapsedRealtime();
    }

    @Implementation
    @Override
    protected void stop() {
        super.stop();
        double seconds = (SystemClock.elapsedRealtime() - startedAt) / 1000.0;
        String muxer = muxer(getOutputFormat());
        String codec = codec(getAudioEncoder(), muxer);
        int rate = getAudioSamplingRate() > 0 ? getAudioSamplingRate() : 44100;
        String layout = getAudioChannels() == 2 ? "stereo" : "mono";
        try {
            File silence = File.createTempFile("microphone", "." + muxer);
            try {
                Process ffmpeg = new ProcessBuilder("ffmpeg", "-y", "-v", "error", "-f", "lavfi",
                        "-i", "anullsrc=r=" + rate + ":cl=" + layout, "-t", String.format(Locale.US, "%.3f", seconds),
                        "-c:a", codec, "-f", muxer, silence.getAbsolutePath())
                        .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.INHERIT).start();
                if (ffmpeg.waitFor() != 0) {
                    throw new RuntimeException("stop failed: ffmpeg exited with " + ffmpeg.exitValue());
                }
                Files.copy(silence.toPath(), out);
            } finally {
                silence.delete();
                out.close();
                out = null;
            }
        } catch (IOException | InterruptedException e) {
            throw new RuntimeException("stop failed", e);
        }
    }

    @Implementation
    @Override
    protected void release() {
        super.release();
        if (out != null) {
            try {
                out.close();
            } catch (IOException ignored) {
            }
            out = null;
        }
    }

    private static String muxer(int outputFormat) {
        switch (outputFormat) {
            case MediaRecorder.OutputFormat.THREE_GPP: return "3gp";
            case MediaRecorder.OutputFormat.AAC_ADTS: return "adts";
            case MediaRecorder.OutputFormat.OGG: return "ogg";
            case MediaRecorder.OutputFormat.WEBM: return "webm";
            // Every other format, AMR_NB, AMR_WB and MPEG_2_TS among them, comes out here as MP4,
            // where a phone writes AMR or MPEG-TS files.
            default: return "mp4";
        }
    }

    private static String codec(int audioEncoder, String muxer) {
        switch (audioEncoder) {
            case MediaRecorder.AudioEncoder.VORBIS: return "libvorbis";
            case MediaRecorder.AudioEncoder.OPUS: return "libopus";
            case MediaRecorder.AudioEncoder.AAC:
            case MediaRecorder.AudioEncoder.HE_AAC:
            case MediaRecorder.AudioEncoder.AAC_ELD: return "aac";
            case MediaRecorder.AudioEncoder.AMR_NB:
            case MediaRecorder.AudioEncoder.AMR_WB:
                // A phone's recorder encodes AMR; here choosing AMR_NB or AMR_WB fails only at
                // stop, after prepare and start have succeeded.
                throw new RuntimeException("stop failed: Debian's ffmpeg has no AMR encoder");
            default:
                return muxer.equals("ogg") || muxer.equals("webm") ? "libopus" : "aac";
        }
    }
}
